package com.zalnotra.tools;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.talmeno.http.HttpHelp;
import com.zalnotra.interfaces.TranslateCallback;
import com.zalnotra.room.RoomVariable;

/**
 * Translates a chat message between Chinese and English through the room server and hands the
 * translation, with the message's position in the chat list, to the call-back.
 */
public class Translate {

    private static final Translate INSTANCE = new Translate();

    private TranslateCallback callback;

    public static Translate getInstance() {
        return INSTANCE;
    }

    public void setCallback(Context context, TranslateCallback callback) {
        this.callback = callback;
    }

    /** Chinese text goes into English, any other text into Chinese. */
    public void translate(int position, String text) {
        RequestParams params = new RequestParams();
        params.put("q", text);
        params.put("from", "auto");
        params.put("to", text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "en" : "zh");
        HttpHelp.getInstance().post(RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/translate", params, (code, response) -> {
            if (callback != null && response.optInt("result", -1) == 0) {
                callback.onResult(position, response.optString("data"));
            }
        });
    }
}
