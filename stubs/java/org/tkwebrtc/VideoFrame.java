// Stand-in for the WebRTC build's video frame (native code not available here): holds the buffer it is given.
package org.tkwebrtc;

public class VideoFrame {

    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    private final Buffer buffer;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }
}
