package com.zalnotra.tools;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.talmeno.http.HttpHelp;
import com.zalnotra.interfaces.TranslateCallback;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.utils.SharePreferenceUtil;

/**
 * Translates a chat message between Chinese and English through the room server and hands the
 * translation, with the message's position in the chat list, to the call-back.
 */
public class Translate {

    private static final Translate INSTANCE = new Translate();

    private TranslateCallback callback;
    private Context context;

    public static Translate getInstance() {
        return INSTANCE;
    }

    public void setCallback(Context context, TranslateCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** Into the language chosen in the settings; without one, Chinese text goes into English, any other into Chinese. */
    public void translate(int position, String text) {
        RequestParams params = new RequestParams();
        params.put("q", text);
        params.put("from", "auto");
        String chosen = context == null ? "" : SharePreferenceUtil.getString(context, "languageCode", "");
        params.put("to", !chosen.isEmpty() ? chosen
                : text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "en" : "zh");
        HttpHelp.getInstance().post(RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/translate", params, (code, response) -> {
            if (callback != null && response.optInt("result", -1) == 0) {
                callback.onResult(position, response.optString("data"));
            }
        });
    }
}
