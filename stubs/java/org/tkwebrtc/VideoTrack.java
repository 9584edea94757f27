// Stand-in for the WebRTC build's video track (native code not available here): no media.
package org.tkwebrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack() {
    }
}
