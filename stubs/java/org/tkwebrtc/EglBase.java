// Stand-in for the WebRTC build's EGL wrapper (native code not available here): no GL context behind it.
package org.tkwebrtc;

public class EglBase {

    public static class Context {
        Context() {
        }
    }

    private final Context context = new Context();

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
