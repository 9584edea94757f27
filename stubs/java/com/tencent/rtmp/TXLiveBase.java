// Stand-in for the live player SDK's setup (its licence service can't be reached here): a licence is never confirmed.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private static TXLiveBaseListener listener;

    private TXLiveBase() {
    }

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public static void setListener(TXLiveBaseListener baseListener) {
        listener = baseListener;
    }

    /** No licence can be checked here, so it is reported as not loaded. */
    public void setLicence(Context context, String url, String key) {
        if (listener != null) {
            listener.onLicenceLoaded(-1, "licence service not available here");
        }
    }
}
