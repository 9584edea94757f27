// Stand-in for the WebRTC build's peer connection (native code not available here): connects nothing, reports no events.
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

    /** Nothing native to free. */
    public void dispose() {
    }
}
