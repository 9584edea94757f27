// Stand-in for the WebRTC build's capturer observer (native code not available here): receives no frames.
package org.tkwebrtc;

public interface CapturerObserver {
}
