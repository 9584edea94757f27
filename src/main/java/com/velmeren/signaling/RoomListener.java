/*
 * Declares the event names a signaling connection listens for and the callbacks through which a
 * connection reports its lifecycle, incoming notifications and acknowledgements; the name argument
 * in each callback carries the connection's type constant, such as
 * SignalConnection.SIGNALCONNECTION_VELMEREN, so one listener can serve several connections.
 */
package com.velmeren.signaling;

/**
 * 收发数据的回调
 */
public interface RoomListener {
    String EVENT_CONNECT = "connect";
    String EVENT_CONNECT_ERROR = "connect_error";
    String EVENT_CONNECT_TIMEOUT = "connect_timeout";
    String EVENT_DISCONNECT = "disconnect";
    String EVENT_ERROR = "error";
    String EVENT_RECORD_SIGN_INFO = "RecordSignInfo";
    String PARTICIPANT_PUBLISHED = "participantPublished";
    String PUBLISH_FAILED = "publish_failed";
    String RECONNECT_ATTEMPT = "reconnect_attempt";
    String SIGNALLING_MESSAGE = "signaling_message_mediaserver";
    String SUBSCRIBEFAILED = "subscribe_failed";
    String PLAY_BACK_CLEAR_ALL = "playback_clearAll";
    String PLAY_BACK_END = "playbackEnd";
    String PLAY_BACK_UPDATETIME = "playback_updatetime";
    String FORCERECONNECT = "forceReconnect";

    String ADDSTREAM = "onAddStream";
    String REMOVESTREAM = "onRemoveStream";
    String USEREVICTED = "participantEvicted";
    String PUBMSG = "pubMsg";

    String DELMSG = "delMsg";
    String SETPROPERTY = "setProperty";
    String REMOVEPROPERTY = "removeProperty";
    String MSG_LIST = "msgList";
    String UPDATE_ATTRIBUTE_STREAM = "onUpdateAttributeStream";
    String DURATION = "duration";
    String METHOD_PARTICIPANT_JOINED = "participantJoined";
    String METHOD_PARTICIPANT_LEFT = "participantLeft";
    String METHOD_SEND_MESSAGE = "sendMessage";
    String GROUPPROFILE = "GroupProfile";

    void onRoomConnected(String name);

    void onRoomDisconnected(String message, String name);

    void onRoomIMConnected();

    void onRoomLeave(String name);

    void onRoomConnectionError(Object[] args, String name, String event);

    void onRoomConnectionLost(String name);

    void onRoomReconnectAttempt(Object[] args, String name);

    /**
     * roomPlayback tells whether the notification comes from a playback room; the socket
     * implementation passes false even when its own playback flag is set.
     */
    void onRoomNotification(String type, Object[] args, String name, boolean roomPlayback);

    /**
     * memberId and userarg come back unchanged from the values stored with the outgoing message,
     * so a caller can match a reply to its request.
     */
    void onRoomResponse(String type, Object[] args, Object memberId, Object userarg, String name);
}
