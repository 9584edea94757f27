/*
 * Provides one lazily created TkRoomManager shared across the process. It holds a list of TkImBean
 * messages and has entry points for room events: users joining, leaving or changing properties,
 * remote messages published or deleted, and IM messages received.
 */
package com.quarero.modelManager;

import com.quarero.model.RoomBean.TkImBean;
import com.velmeren.room.entity.RoomUser;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TkRoomManager {

    private List<TkImBean> tkImBeans;//存储消息列表

    //单例
    private static volatile TkRoomManager mInstance;

    /**
     * Throws if the singleton already exists, so a second instance cannot be built once mInstance
     * is set.
     */
    private TkRoomManager(){
        if (null != mInstance){
            throw new RuntimeException("instance is exist!");
        }
    }

    public static TkRoomManager getInstance() {
        // The first check lets calls after creation skip the lock. The second check, inside the
        // lock, stops two threads from both constructing. The volatile field makes the finished
        // instance visible to other threads.
        if(mInstance==null){
            synchronized (TkRoomManager.class){
                if (null == mInstance){
                    mInstance = new TkRoomManager();
                }
            }
        }
        return mInstance;
    }

    public List<TkImBean> getTkImBeans() {
        return tkImBeans;
    }

    //用户加入房间
    public void onUserJoined(RoomUser user, boolean b) {

    }
    //远端发布消息
    public void onRemotePubMsg(String msgID, String msgName, long ts, Object str_data_json,
                               boolean saveHistory, String fromID, String associatedMsgID,
                               String associatedUserID, JSONObject extensionObj) {

    }
    //用户退出房间
    public void onUserLeft(RoomUser user, int count) {

    }
    //远端删除消息
    public void onRemoteDelMsg(String msgID, String msgName, long ts, Object str_data_json,
                               boolean saveHistory, String msgTo, String fromID,
                               String associatedUserID, JSONObject extensionObj) {

    }
    //收到im消息
    public void onMessageReceived(RoomUser roomUser, String message, JSONObject object, long ts) {

    }
    //用户属性改变
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> userPropertys, String fromId) {

    }

}
