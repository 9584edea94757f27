// Stand-in for the WebRTC build's video sink (native code not available here): receives no frames.
package org.tkwebrtc;

public interface VideoSink {
}
