/*
 * Keeps the peer connections of one media session in a map keyed by connection id. It builds each
 * connection with a fixed RTC configuration and with codec preferences worked out once in the
 * constructor, and closes connections one at a time or all together. Remote audio volume and
 * enable changes are posted to the LooperExecutor. Those tasks look up the connection only when
 * they run, so an id closed in the meantime is skipped. The concurrent map lets these tasks and
 * callers on other threads read it while it changes.
 */
package com.velmeren.media;

import android.util.Log;

import com.velmeren.utils.LooperExecutor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnection;
import org.tkwebrtc.PeerConnectionFactory;

import thirdpatry.elvishew.xlog.XLog;

final class PeerConnectionResourceManager {

    private static final String TAG = "PCResourceManager";
    private ConcurrentHashMap<String, TKPeerConnection> connections;
    private LooperExecutor executor;
    private PeerConnectionFactory factory;
    private TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters;
    private boolean preferIsac;
    private boolean preferH264;
    private boolean videoCallEnabled;
    private String localId;
    private boolean isRoomPlayBack = false;

    /**
     * 媒体资源管理
     */
    PeerConnectionResourceManager(
            final PeerConnectionFactory factory,
            TKMediaEngine.NBMPeerConnectionParameters pcParams,
            final LooperExecutor executor,
            String localId, boolean isRoomPlayBack) {
        this.peerConnectionParameters = pcParams;
        this.executor = executor;
        this.factory = factory;
        this.videoCallEnabled = pcParams.videoCallEnabled;
        this.localId = localId;
        this.isRoomPlayBack = isRoomPlayBack;
        // True only when video is on and the codec string equals the H264 enum name, so "VP8" or a
        // null codec gives false; the null check comes first, so equals is never called on null.
        this.preferH264 = videoCallEnabled && pcParams.videoCodec != null
                && pcParams.videoCodec.equals(TKMediaConfiguration.NBMVideoCodec.H264.toString());
        // Unlike H264, the ISAC preference does not depend on whether video is enabled.
        preferIsac = pcParams.audioCodec != null
                && pcParams.audioCodec.equals(TKMediaConfiguration.NBMAudioCodec.ISAC.toString());
        connections = new ConcurrentHashMap<>();
    }

    /**
     * @param localId 本地的ID
     */
    void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * 创建新的连接
     *
     * @param signalingParameters the signaling parameters
     * @param pcConstraints       the pc constraints
     * @param connectionId        the connection id
     * @return the tk peer connection
     */
    TKPeerConnection createPeerConnection(TKMediaEngine.SignalingParameters signalingParameters,
                                          MediaConstraints pcConstraints, String connectionId, boolean islocal) {
        XLog.i("createPeerConnection connectionId= " + connectionId + " islocal=" + islocal + " pcConstraints=" + pcConstraints.toString(), TAG, 0);
        // The ICE server list stays empty, so no STUN or TURN servers are set in this
        // configuration.
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // MAXBUNDLE with RTCP mux REQUIRE puts all media and RTCP of the connection on a single
        // transport.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;

        // The wrapper is made before the native connection because it is passed to the factory as
        // that connection's observer and then gets the result through setPc.
        TKPeerConnection connection = new TKPeerConnection(connectionId, preferIsac, videoCallEnabled, preferH264, peerConnectionParameters, localId, isRoomPlayBack);
        connection.setPc(factory.createPeerConnection(rtcConfig, pcConstraints, connection));
        connections.put(connectionId, connection);
        Log.d(TAG, "Peer connection created.");
        return connection;
    }


    /**
     * Gets connection.
     *
     * @param connectionId the connection id
     * @return the connection
     */
    TKPeerConnection getConnection(String connectionId) {
        // This early return gives the same null that get would give on an empty map.
        if (connections.size() == 0) {
            return null;
        }
        return connections.get(connectionId);
    }

    /**
     * Gets connections.
     *
     * @return the connections
     */
    Collection<TKPeerConnection> getConnections() {
        // This is the map's live values view, so later adds and removes show through it.
        return connections.values();
    }

    /**
     * Close connection.
     *
     * @param connectionId the connection id
     */
    void closeConnection(String connectionId) {
        // The entry is removed before close, so a second call with the same id finds nothing and
        // does not close it again.
        TKPeerConnection connection = connections.remove(connectionId);
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Close all connections.
     */
    void closeAllConnections() {
        // The local connection is closed and removed first, so the loop below only closes what is
        // left.
        if (connections.containsKey(localId)) {
            closeConnection(localId);
        }
        Iterator<TKPeerConnection> iterator = connections.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().close();
        }
        // Clearing after the loop drops every entry, including ones the loop closed, so later
        // lookups return null.
        connections.clear();
    }

    /**
     * @param streamId 流ID
     * @param audio    音量大小
     */
    void setRemoteStreamAudioVolume(final String streamId, final double audio) {
        // The volume is applied on the executor's thread, not the caller's.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connections.get(streamId) != null) {
                    MediaStream stream = connections.get(streamId).getMediaStream();
                    // Only the first audio track is changed, and a stream with no audio tracks is
                    // left alone.
                    if (stream != null && stream.audioTracks.size() > 0) {
                        stream.audioTracks.get(0).setVolume(audio);
                    }
                }
            }
        });
    }

    /**
     * @param streamId 流ID
     * @param enable   启动和静止接收远程流
     */
    void setEnableRemoteStreamAudio(final String streamId, final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connections.get(streamId) != null) {
                    MediaStream stream = connections.get(streamId).getMediaStream();
                    if (stream != null && stream.audioTracks.size() > 0) {
                        stream.audioTracks.get(0).setEnabled(enable);
                        // The log call gets the line number from the stack frame two levels up.
                        XLog.i("setEnableRemoteStreamAudio setEnable  enable= " + enable + "  streamId = " + streamId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }
            }
        });
    }
}
