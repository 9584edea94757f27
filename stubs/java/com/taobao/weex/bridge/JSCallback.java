// Stand-in for the Weex host runtime: only what TalkModule calls. The host implements it to
// receive a module's result on the page side.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Delivers a result; the callback is used up. */
    void invoke(Object data);

    /** Delivers a result; the callback stays usable. */
    void invokeAndKeepAlive(Object data);
}
