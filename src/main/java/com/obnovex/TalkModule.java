/*
 * Bridges JavaScript calls from a Weex page to a live-classroom SDK: onCreakTalk sets up the SDK,
 * keeps the JS callback and registers this module as both the join-result callback and the meeting
 * notification listener, so it must run before the other methods. onCheckRoom and the playback and
 * device-test methods build parameters and hand them to the RoomClient singleton. Its results come
 * back asynchronously through callBack and the notification methods. These turn result and
 * kick-out codes into toasts, and on leaving the room they signal JavaScript through the stored
 * callback.
 */
package com.obnovex;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.utils.TKLog;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.CrashHandler;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.velmeren.demo.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class TalkModule extends WXModule implements JoinmeetingCallBack, MeetingNotify {

    /**
     * Set only when onCreakTalk receives a non-null callback, and reused later by
     * onLeftRoomComplete; it stays null otherwise.
     */
    private JSCallback mJsCallback;

    String TAG = "TalkModule";

    /**
     * 初始化教室
     */
    @JSMethod(uiThread = true)
    public void onCreakTalk(JSONObject jsonObject, JSCallback jsCallback) {
        Log.e(TAG, "testAsyncFunc--" + jsonObject);
        // Screen scaling and the plugin manager are set up with the application context before any
        // room is joined.
        ScreenScale.init((Application) mWXSDKInstance.getContext().getApplicationContext());
        TKPluginsManager.getInstance().setContext((Application) mWXSDKInstance.getContext().getApplicationContext()).setPluginShareType(0).setPluginStatisticsType(0).init();
        if (!Tools.phoneIsSony((Application) mWXSDKInstance.getContext().getApplicationContext())) {
            LoadedApkHuaWei.hookHuaWeiVerifier((Application) mWXSDKInstance.getContext().getApplicationContext());
        }
        LoadedApkHuaWei.hookHuaWeiVerifier((Application) mWXSDKInstance.getContext().getApplicationContext());
        // invokeAndKeepAlive is used instead of a one-shot invoke so the same callback can be
        // called again after the room is left.
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("code", "初始化教室成功");
            jsCallback.invokeAndKeepAlive(result);
            mJsCallback = jsCallback;
        }
        TKLog.enableLog(true);
        FunctionSetManage.getInstance().setCarshEnterprise("uniapp");
        // The Weex instance's context is cast to Activity here and in every join method below, so
        // these calls fail with ClassCastException if the page is not hosted in an Activity.
        new CrashHandler((Activity)mWXSDKInstance.getContext());
        // Registers this object twice over, as the join-result callback and as the meeting
        // listener, so callBack, onKickOut and onLeftRoomComplete only fire after onCreakTalk has
        // run.
        RoomClient.getInstance().regiestInterface(this, this);
    }


    /**
     * 进入教室的方法
     */
    @JSMethod(uiThread = false)
    public JSONObject onCheckRoom(JSONObject jsonObject) {
        // Runs off the UI thread and returns a result at once. Only the serial is validated; the
        // other fields are copied as given and may be null. For example, {"serial":"123"} yields
        // code "进入123教室" with a null nickname.
        JSONObject result = new JSONObject();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (jsonObject != null && jsonObject.containsKey("serial") && !TextUtils.isEmpty(jsonObject.getString("serial"))) {
            params.put("serial", jsonObject.getString("serial"));
            params.put("nickname", jsonObject.getString("nickname"));
            params.put("userrole", jsonObject.getInteger("userrole"));
            params.put("password", jsonObject.getString("password"));
            params.put("userid", jsonObject.getString("userid"));
            result.put("code", "进入" + jsonObject.get("serial") + "教室");
        } else {
            //未传房间号时进入测试教室
            params.put("serial", "447366666");//房间号
            params.put("nickname", "oooooo");//用户名称
            // This branch sets no password or userid.
            params.put("userrole", 2);
            result.put("code", "进入测试教室");
        }

        //配置服务器
        params.put("host", RoomClient.webServer);
        // The host, port and clientType are added in both branches, and their keys never clash
        // with the user fields.
        params.put("port", 443);
        params.put("clientType", "2");

        // The join outcome is reported later through callBack, so the returned JSON only names the
        // room that was requested, not whether joining succeeded.
        RoomClient.getInstance().joinRoom((Activity) mWXSDKInstance.getContext(), params);
        return result;

    }

    /**
     * 进入回放
     */
    @JSMethod(uiThread = true)
    public void onTestPlayBlackRoom(JSONObject jsonObject) {

        // jsonObject is read without a null check, and a missing key simply stores null in the
        // map.
        Map<String, Object> params = new HashMap<String, Object>();
        // The host is fixed here, unlike onCheckRoom, which uses RoomClient.webServer.
        params.put("host", "global.talk-cloud.net");
        params.put("domain", jsonObject.getString("domain"));
        params.put("path", jsonObject.getString("path"));
        params.put("serial", jsonObject.getString("serial"));
        params.put("type", 3);
        // get keeps the value's original JSON type, unlike the getString calls above it.
        params.put("recordtitle", jsonObject.get("recordtitle"));
        RoomClient.getInstance().joinPlayBackRoom((Activity) mWXSDKInstance.getContext(), params);
    }

    /**
     * 测试动态设备测试
     */
    @JSMethod(uiThread = true)
    public void onDeviceTest(JSONObject jsonObject) {
        // The domain and userid are taken straight from jsonObject, with no null or empty check.
        RoomClient.getInstance().joinDynamicDeviceTesting((Activity) mWXSDKInstance.getContext(),
                jsonObject.getString("domain"), jsonObject.getString("userid"));

    }


    @Override
    public void callBack(int nRet) {
        if (nRet != 0) {
            if (nRet == 101) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString(R.string.checkmeeting_error_5005));
            } else if (nRet == 4008 || nRet == 4012) {
                TKToast.showToast(mWXSDKInstance.getContext(),mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4008));
            } else if (nRet == 4007) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4007));
            } else if (nRet == 3001) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_3001));
            } else if (nRet == 3002) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_3002));
            } else if (nRet == 3003) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_3003));
            } else if (nRet == 4109) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4109));
            } else if (nRet == 4103) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4103));
            } else if (nRet == 4112) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4112));
            } else if (nRet == 4020) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4020));
            } else if (nRet == 4113) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.checkmeeting_error_4113));
            } else if (nRet == -1 || nRet == 3 || nRet == 11 || nRet == 1502) {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.WaitingForNetwork));
            } else {
                TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.WaitingForNetwork) + "(" + nRet + ")");
            }
        }
    }

    @Override
    public void onOpenEyeProtection(boolean open) {

    }

    /**
     * This handler does nothing, so a failed entry is shown to the user only if callBack reports a
     * nonzero code.
     */
    @Override
    public void onEnterRoomFailed(int responseCode, String responseMessage) {

    }

    @Override
    public void onWarning(int warningCode) {

    }

    @Override
    public void onKickOut(int result, String msg) {
        //被踢
        if (result == RoomVariable.Kickout_Repeat) {
            TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.kick_out_tip), Toast.LENGTH_LONG);

        } else if (result == RoomVariable.Kickout_ChairmanKickout) {   //老师踢学生
            TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.chairman_kick_out), Toast.LENGTH_LONG);

        } else if (result == RoomVariable.Kickout_ClassFinsh) {   //下课
            TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.chairman_class_finsh), Toast.LENGTH_LONG);

        } else if (result == RoomVariable.Kickout_ClassCancel) {   //课程取消
            TKToast.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString( R.string.chairman_class_cancel), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void joinRoomComplete() {

    }

    @Override
    public void onClassBegin() {

    }

    @Override
    public void onClassDismiss() {

    }

    @Override
    public void onLeftRoomComplete() {
        // If JavaScript passed no callback to onCreakTalk, leaving the room has no effect here.
        if (mJsCallback == null) {
            return;
        }
        // The two values are sent in order through the same kept-alive callback, after the earlier
        // initialization message.
        mJsCallback.invokeAndKeepAlive("1");
        mJsCallback.invokeAndKeepAlive("2");
    }

    @Override
    public void onCameraDidOpenError() {

    }

    @Override
    public void onRoomDestroy() {

    }
}
