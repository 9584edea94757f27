// Stand-in for the WebRTC build's session description observer (native code not available here): gets a created description.
package org.tkwebrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription description);
}
