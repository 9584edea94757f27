// Stand-in for the WebRTC build's renderer view (native code not available here): a plain SurfaceView that draws no video
// and hands a frame listener a blank frame.
package org.tkwebrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean initialized;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public boolean isNotInitOrReleased() {
        return !initialized;
    }

    /** Nothing is drawn; the view itself is flipped left to right. */
    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** No video here: the listener gets one blank frame of the view's size, scaled as asked. */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        listener.onFrame(Bitmap.createBitmap(Math.max(1, (int) (getWidth() * scale)), Math.max(1, (int) (getHeight() * scale)), Bitmap.Config.ARGB_8888));
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
    }
}
