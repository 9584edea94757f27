/*
 * Defines the lifecycle a signaling transport follows: initConnection stores setup only while no
 * connection is live, connect opens it, sendMessage routes through the subclass, and disAllConnect
 * or close end it. The static cacheMap is shared by every instance, so a message id seen by one
 * connection counts as seen for all of them.
 */
package com.velmeren.signaling;

import android.content.Context;

import com.velmeren.signaling.entity.CacheMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通信连接抽象类
 *
 * @param <T> 初始化传参类
 */
public abstract class SignalConnection<T extends SignalingParams> {

    public final static String SIGNALCONNECTION_VELMEREN = "signalConnection_velmeRen";

    public final static String SIGNALCONNECTION_IM = "signalConnection_im";
    //房间长连接的  key
    public static final CacheMap<String, String> cacheMap = new CacheMap<>();
    public boolean isUseIM = false;

    /**
     * 初始化(自身会做是否已连接校验)
     *
     * @param context  上下文
     * @param params   传参类
     * @param listener 通信结果回调
     */
    public final void initConnection(Context context, T params, RoomListener listener) {
        // Skipping init while connected keeps a live socket from having its URL, listener and
        // event list swapped underneath it.
        if (!connected()) {
            init(context, params, listener);
        }
    }

    public abstract void init(Context context, T params, RoomListener listener);

    /**
     * 连接
     */
    public abstract void connect();

    /**
     * 设置是否用IM
     *
     * @param isUseIM
     */
    public void setIsUseIM(boolean isUseIM) {
        this.isUseIM = isUseIM;
    }

    /**
     * 获取连接状态
     *
     * @return true-已连接，false-未连接
     */
    public abstract boolean connected();

    /**
     * 关闭连接(即释放Socket资源，之后不可用,必须重启房间，重新初始化)
     */
    public abstract void close();

    /**
     * 断开连接
     */
    abstract void disconnect();

    /**
     * 发送消息
     *
     * @param method   消息类型
     * @param callBack 回调
     * @param params   消息参数
     */
    public final void sendMessage(String method, Object callBack, Object... params) {
        sendMessageToConnection(method, callBack, params);
    }

    abstract void sendMessageToConnection(String tag, Object callBack, Object... params);

    /**
     * 销毁
     */
    public abstract void destory();

    /**
     * 获取当前通信连接类型
     *
     * @return 当前通信连接类型
     */
    public abstract String getConnectionType();

    /**
     * 获取群在线人数
     *
     * @param callback
     */
    public abstract void getGroupOnlineMemberCount(OnlineMemberCountCallback callback);

    /**
     * Clearing the shared id cache first means messages received after the next connect are
     * delivered again instead of being dropped as duplicates; only then is the subclass connection
     * dropped.
     */
    public final void disAllConnect() {
        if (cacheMap != null) {
            cacheMap.clear();
        }
        disconnect();
    }

    /**
     * Receives the member count from getGroupOnlineMemberCount; the socket implementation never
     * calls it.
     */
    public interface OnlineMemberCountCallback {
        void callback(int count);
    }

    /**
     * 通信连接类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SIGNALCONNECTION {
    }
}
