// Stand-in for the WebRTC build's peer connection (native code not available here): connects nothing, reports no events;
// its offer describes the session with no media in it.
package org.tkwebrtc;

import java.util.List;

public class PeerConnection {

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    /** Receives a connection's events; this stand-in never produces any. */
    public interface Observer {
    }

    PeerConnection() {
    }

    /** The local offer: a session description with no media lines (this connection carries none). */
    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"));
    }

    /** Nothing native to free. */
    public void dispose() {
    }
}
