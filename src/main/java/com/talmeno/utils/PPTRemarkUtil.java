package com.talmeno.utils;

import android.app.Activity;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.WBSession;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Fetches the speaker notes of a courseware page (ClientAPI/getPptRemark) for the teacher's
 * notes view.
 */
public class PPTRemarkUtil {

    private static volatile PPTRemarkUtil instance;
    private Activity activity;
    private ChangePPtRemarkIF changePPtRemarkIF;

    public static PPTRemarkUtil getInstance() {
        if (instance == null) {
            synchronized (PPTRemarkUtil.class) {
                if (instance == null) {
                    instance = new PPTRemarkUtil();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setChangePPtRemarkIF(ChangePPtRemarkIF changePPtRemarkIF) {
        this.changePPtRemarkIF = changePPtRemarkIF;
    }

    public void getPPTRemark(String host, String fileid, int page) {
        if (host == null || fileid == null || "0".equals(fileid)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("fileid", fileid);
        params.put("page", page);
        HttpHelp.getInstance().post("https://" + host + ":" + WBSession.port + "/ClientAPI/getPptRemark", params,
                new ResponseCallBack() {
                    @Override
                    public void success(int code, JSONObject response) {
                        if (response.optInt("result") == 0 && changePPtRemarkIF != null && activity != null) {
                            String remark = response.optString("remark");
                            activity.runOnUiThread(() -> changePPtRemarkIF.changePPtRemark(fileid, page, remark));
                        }
                    }

                    @Override
                    public void failure(int code, Throwable throwable, JSONObject response) {
                    }
                });
    }

    /** Told the notes of the page on the whiteboard ("" when it has none). */
    public interface ChangePPtRemarkIF {
        void changePPtRemark(String fileid, int page, String remark);
    }
}
