/*
 * Carries room signaling over a socket.io client: init stores the URL, event names, playback flag
 * and path, and connect builds the socket, attaching one ListenerEx per event name that forwards
 * into onRecMsg. onRecMsg turns lifecycle events into RoomListener callbacks and passes every
 * other event on as a notification after dropping repeats by uuid in the shared cacheMap. Outgoing
 * messages are emitted with an AckEx whose reply goes through onResponse to onRoomResponse. Every
 * access to the socket field is guarded by mSocketLock, since connect can replace the socket while
 * other threads send or check state.
 */
package com.velmeren.signaling;

import android.content.Context;
import android.text.TextUtils;

import com.velmeren.room.TKRoomManagerImpl;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import thirdpatry.elvishew.xlog.XLog;
import okhttp3.OkHttpClient;

/**
 * 通信连接Socket实现类
 */
public class SignalConnectionSocketImp extends SignalConnection<SignalConnectionSocketImp.Params> {
    public static final String TAG = "SignalConnection";

    private String mStrUrl;
    private Socket mIo; //保持socket长连接
    private RoomListener listener = null;
    /**
     * Guards mIo, so a send or state check never sees a socket that connect is in the middle of
     * replacing.
     */
    private Object mSocketLock = new Object();
    private String[] methods;
    /**
     * Set by the first reconnect event and cleared on connect, on disconnect and at each new
     * connect call, so onRoomConnectionLost fires once per outage rather than once per reconnect
     * event.
     */
    private boolean reconnectReported;
    public String connectionType;
    private boolean userScureSocket = false;
    private boolean roomPlayback = false;
    private String path = "/socket.io";

    /**
     * 带证书信息的OkHttpClient，用于安全socket连接
     */
    private static OkHttpClient sOkHttpClient;


    private interface SignalCall {
        void call(String method, Object... args);
    }

    private interface SignalAck {
        void call(String method, Object[] args, Object memberId, Object userarg);
    }

    private SignalCall onRecMsg = new SignalCall() {
        public void call(String method, Object... args) {
            if (listener != null) {
                if (method == "connect") {
                    reconnectReported = false;
                    listener.onRoomConnected(SIGNALCONNECTION_VELMEREN);
                } else if (method == "disconnect") {
                    reconnectReported = false;
                    // In an IM class room the socket is disconnected explicitly before the
                    // listener is told, instead of being left to the automatic reconnection
                    // enabled in connect.
                    if (TK_ROOM_TYPE.isIMClass(TKRoomManagerImpl.getInstance().getRoomType())) {
                        disconnect();
                    }
                    // Expects at least one argument, the reason, which is passed on as text.
                    listener.onRoomDisconnected(String.valueOf(args[0]), SIGNALCONNECTION_VELMEREN);
                } else if (method == "reconnect") {
                    if (!reconnectReported) {
                        reconnectReported = true;
                        listener.onRoomConnectionLost(SIGNALCONNECTION_VELMEREN);
                    }
                } else if (method == "reconnect_attempt") {
                    listener.onRoomReconnectAttempt(args, SIGNALCONNECTION_VELMEREN);
                } else if ((method == "connect_error")
                        || (method == "connect_timeout")
                        || (method == "error")) {
                    listener.onRoomConnectionError(args, SIGNALCONNECTION_VELMEREN, method);
                } else {

                    // 按uuid去重，已收到过的消息不再分发
                    if (!roomPlayback && args.length > 0) {
                        Object object = args[0];
                        if (object instanceof JSONObject) {
                            JSONObject json = (JSONObject) object;
                            if (json.has("uuid")) {
                                String key = json.optString("uuid");
                                if (TextUtils.isEmpty(key) || !cacheMap.containsKey(key)) {
                                    cacheMap.put(key, key);
                                } else {
                                    return;
                                }
                            }

                        }

                    }

                    // Also reached by messages with no arguments, a non-JSON first argument or no
                    // uuid field, none of which are checked for repeats.
                    listener.onRoomNotification(method, args, SIGNALCONNECTION_VELMEREN, false);
                }
            }
        }
    };

    private SignalAck onResponse = new SignalAck() {
        public void call(String method, Object[] args, Object memberId, Object userarg) {
            if (listener != null) {
                listener.onRoomResponse(method, args, memberId, userarg, SIGNALCONNECTION_VELMEREN);
            }
        }
    };

    /**
     * Binds an event name to the handler because socket.io listeners receive only arguments; the
     * stored name lets onRecMsg tell events apart.
     */
    private class ListenerEx implements Emitter.Listener {
        public final SignalCall fn;
        public final String event;

        public ListenerEx(String event, SignalCall fn) {
            this.event = event;
            this.fn = fn;
        }

        public void call(Object... args) {
            this.fn.call(this.event, args);
        }
    }

    /**
     * Carries the method, memberId and userarg of one emit so the server's acknowledgement can be
     * reported against the request that caused it.
     */
    private class AckEx implements Ack {
        public final SignalAck fn;
        public final String event;
        public final Object object;
        public final Object userarg;

        public AckEx(String method, Object memberId, Object userarg, SignalAck fn) {
            this.event = method;
            this.object = memberId;
            this.fn = fn;
            this.userarg = userarg;
        }

        public void call(Object... args) {
            this.fn.call(this.event, args, this.object, this.userarg);
        }
    }

    static {
        // Runs once per class load; a failure is only printed, leaving sOkHttpClient null for any
        // later secure connection.
        try {
            prepareOkHttpClient();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a JKS store from a file path, uses it for both client keys and trusted certificates in
     * a TLS context, and builds an OkHttpClient whose host check accepts only the name localhost.
     */
    private static void prepareOkHttpClient() throws GeneralSecurityException, IOException {
        KeyStore trusted = KeyStore.getInstance("JKS");
        File ketstore = new File("src/test/resources/keystore.jks");
        FileInputStream ketstoreIn = new FileInputStream(ketstore);
        try {
            trusted.load(ketstoreIn, "password".toCharArray());
        } finally {
            ketstoreIn.close();
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(trusted, "password".toCharArray());
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        sOkHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return hostname.equals("localhost");
                    }
                })
                .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0])
                .build();
    }

    @Override
    public void init(Context context, SignalConnectionSocketImp.Params param, RoomListener listener) {
        mStrUrl = param.uri;
        this.listener = listener;
        methods = param.methods;
        userScureSocket = param.userScureSocket;
        roomPlayback = param.roomPlayback;
        this.path = param.path;
        connectionType = SIGNALCONNECTION_VELMEREN;
    }

    @Override
    public void connect() {
        // Returning while connected means a second connect never tears down a working socket; an
        // empty URL is likewise logged and ignored.
        if (connected()) {
            return;
        }
        if (TextUtils.isEmpty(mStrUrl)) {
            XLog.i("connect url =  null",  TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }

        reconnectReported = false;
        IO.Options opt = new IO.Options();
        if (userScureSocket) {
            opt.callFactory = sOkHttpClient;
            opt.webSocketFactory = sOkHttpClient;
        }

        // Websocket-only transport skips HTTP long polling; reconnection is left to the client
        // library, whose events reach onRecMsg as reconnect and reconnect_attempt if those names
        // are in methods.
        opt.transports = new String[]{"websocket"};
        opt.forceNew = false;
        opt.reconnection = true;
        opt.path = path;

        synchronized (mSocketLock) {
            if (null != mIo) {
                // Removing listeners before closing keeps late events from the old socket from
                // reaching onRecMsg and being reported against the new one.
                mIo.off();
                mIo.close();
            }
            try {
                mIo = IO.socket(mStrUrl, opt);
                XLog.i("connect = " + "url = " + mStrUrl + " opt = " + opt.path,TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            } catch (URISyntaxException e) {
                // A malformed URL is rethrown unchecked, so connect fails for the caller instead
                // of returning quietly.
                throw new RuntimeException(e);
            }

            // Only names in methods are subscribed, so lifecycle events such as connect or
            // disconnect reach the listener only when listed there; methods must not be null.
            for (int i = 0; i < methods.length; i++) {
                mIo.on(methods[i], new ListenerEx(methods[i], this.onRecMsg));
            }
            mIo.connect();
        }

    }

    @Override
    public boolean connected() {
        synchronized (mSocketLock) {
            final Socket io = this.mIo;
            return (null != io) && io.connected();
        }
    }

    @Override
    public void close() {
        synchronized (mSocketLock) {
            if (null != mIo) mIo.close();
        }
    }

    @Override
    public void disconnect() {
        synchronized (mSocketLock) {
            if (null != mIo) mIo.disconnect();
        }
    }

    @Override
    public void sendMessageToConnection(String method, Object memberId, Object... args) {
        synchronized (mSocketLock) {
            if (null != mIo) {
                mIo.emit(method, args, new AckEx(method, memberId, null, onResponse));
            }
        }
    }

    @Override
    public String getConnectionType() {
        return SIGNALCONNECTION_VELMEREN;
    }

    @Override
    public void destory() {

    }

    /**
     * Does nothing and never invokes the callback, so a caller waiting on a count from this
     * transport gets no reply.
     */
    @Override
    public void getGroupOnlineMemberCount(OnlineMemberCountCallback callback) {

    }

    /**
     * Settings read by init; the fields are private but reachable there because Params is nested
     * in the same outer class.
     */
    public static class Params extends SignalingParams {

        public Params(String uri, String[] methods, boolean userScureSocket, boolean roomPlayback, String path) {
            this.uri = uri;
            this.methods = methods;
            this.userScureSocket = userScureSocket;
            this.roomPlayback = roomPlayback;
            this.path = path;
        }

        private String uri;
        private String[] methods;
        private boolean userScureSocket;
        private boolean roomPlayback;
        private String path;
    }
}
