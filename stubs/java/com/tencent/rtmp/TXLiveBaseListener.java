// Stand-in for the live player SDK's setup listener (its licence service can't be reached here).
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {
    public void onLicenceLoaded(int result, String reason) {
    }
}
