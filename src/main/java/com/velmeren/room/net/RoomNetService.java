package com.velmeren.room.net;

import com.velmeren.base.net.GET;
import com.velmeren.base.net.NetService;
import com.velmeren.base.net.POST;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.ServerAreaRespose;

import java.util.Map;

/**
 * NetService示例
 */
public interface RoomNetService extends NetService {

    /**
     * 服务过期
     */
    int SUCCESS_SERVER_EXPIRED = 3001;
    /**
     * 公司冻结
     */
    int SUCCESS_COMPANY_FROZEN = 3002;
    /**
     * 过期超时
     */
    int SUCCESS_CLASSROOM_EXPIRED = 3003;
    /**
     * 教室不存在
     */
    int SUCCESS_CLASSROOM_NOT_EXIST = 4007;
    /**
     * 密码错误
     */
    int SUCCESS_CLASSROOM_PASSWORD_ERROR = 4008;
    /**
     * 需要密码
     */
    int SUCCESS_CLASSROOM_NEED_PASSWORD = 4110;
    /**
     * 限制进入房间
     */
    int SUCCESS_CLASSROOM_LIMIT_ENTER_ROOM = 4117;

    /**
     * 获取服务器区域列表
     */
    @POST("ClientAPI/getserverarea")
    void getServiceAreaList(String baseUrl, Map<String, Object> maps, Respose<ServerAreaRespose> respose);

    /**
     * 获取配置
     */
    @POST("ClientAPI/getconfig")
    void getConfig(String baseUrl, Map<String, String> maps, Respose<RoomConfig> respose);

    /**
     * 发送房间参数
     */
    @POST("")
    void sendRoomParameters(String httpUrl, String jsonStr, Respose<String> respose);

    /**
     * 检查房间
     */
    @POST("ClientAPI/checkroom")
    void checkRoom(String baseUrl, Map<String, Object> maps, Respose<CheckRoomEntity> respose);

    /**
     * 获取回放房间的json
     */
    @GET("")
    void getPlayBackRoomJson(String baseUrl, String param, Respose<String> respose);

    /**
     * 获取房间文件
     */
    @POST("ClientAPI/getroomfile")
    void getRoomFile(String baseUrl, Map<String, String> maps, Respose<String> respose);

    /**
     * 获取房间用户列表
     */
    @POST("ClientAPI/getroomusers")
    void getRoomUserList(String baseUrl, String param, Respose<String> respose);

    /**
     * 获取房间内人数
     */
    @POST("ClientAPI/getroomusernum")
    void getRoomUserNum(String baseUrl, String param, Respose<String> respose);

    /**
     * 掉帧上报
     */
    @POST("ClientAPI/networkequipmentcount")
    void sendFrameBadCount(String baseUrl, Map<String, Object> maps, Respose<String> respose);

    /**
     * 获取当前用户的 ip
     */
    @GET("ClientAPI/getClientIP")
    void getClientIP(String baseUrl, String param, Respose<String> respose);

    /**
     * 测试网速
     */
    @GET("")
    void testSpeed(String baseUrl, String param, Respose<String> respose);

    /**
     * 获取直播流
     */
    @POST("ClientAPI/getULiveStream")
    void getULiveStream(String baseUrl, Map<String, String> maps, Respose<String> respose);

    /**
     * 获取当前平台名称
     */
    @POST("ClientAPI/getPlatForm")
    void getPlatForm(String baseUrl, Map<String, Object> maps, Respose<String> respose);

}
