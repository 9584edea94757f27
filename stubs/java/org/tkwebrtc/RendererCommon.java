// Stand-in for the WebRTC build's renderer types (native code not available here): no media.
package org.tkwebrtc;

public class RendererCommon {

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_BALANCED }

    /** Renderer events; this stand-in renders nothing and reports none. */
    public interface RendererEvents {
    }

    private RendererCommon() {
    }
}
