package com.velmeren.media;

import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnection;
import org.tkwebrtc.SdpObserver;

/**
 * 一条媒体连接（本地发布或远端订阅），id 为流的 extensionId。
 * 编码偏好等参数由 WebRTC 的 SDP 协商使用；本构建的 WebRTC 为无媒体的替身，offer 里没有媒体，远端流也不会到达。
 */
public class TKPeerConnection implements PeerConnection.Observer {
    private PeerConnection pc;

    TKPeerConnection(String connectionId, boolean preferIsac, boolean videoCallEnabled, boolean preferH264,
                     TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters, String localId, boolean isRoomPlayBack) {
    }

    void setPc(PeerConnection pc) {
        this.pc = pc;
    }

    /**
     * 生成本地 offer，SDP 交给 observer
     */
    void createOffer(SdpObserver observer) {
        if (pc != null) {
            pc.createOffer(observer, new MediaConstraints());
        }
    }

    /**
     * 远端的媒体流：替身的连接不报告任何流，始终为 null
     */
    MediaStream getMediaStream() {
        return null;
    }

    void close() {
        if (pc != null) {
            pc.dispose();
            pc = null;
        }
    }
}
