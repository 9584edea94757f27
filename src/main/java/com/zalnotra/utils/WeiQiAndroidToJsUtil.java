/*
 * Links a WebView page to room messaging for a Go board. The page calls webFormAction with JSON,
 * and its type field picks a room message to publish or delete. remoteMsg goes the other way and
 * passes payloads into the page's nativeToWebFormAction function. The WebView sits in a static
 * field, so the last instance built decides which page remoteMsg reaches.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.room.RoomSession;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQiAndroidToJsUtil {

    Context context;
    private static WebView webView;
    /**
     * Counts published moves so that ids run WeiQi_playId_1, _2 and onward, and an undo can delete
     * the newest one.
     */
    private int number=0;
    public WeiQiAndroidToJsUtil(Context context, WebView webView) {
        this.context = context;
        WeiQiAndroidToJsUtil.webView = webView;

    }
    @JavascriptInterface
    public void webFormAction(String data){
        try {
            JSONObject object = new JSONObject(data);
            // A missing type key throws JSONException, which the catch below takes, so nothing is
            // sent.
            if (!TextUtils.isEmpty((String)object.get("type"))){
                if (((String) object.get("type")).equals("webFormAction_play")) {//围棋走棋
                    number++;
                    String wqmsgid = "WeiQi_playId_"+number;
                    // Once class has begun, the recipient comes from RoomPubMsgToIdUtil; before
                    // that, the message goes only to this user's own peer id.
                    TKRoomManager.getInstance().pubMsg("WeiQi_play", wqmsgid, RoomSession.isClassBegin?RoomPubMsgToIdUtil.getInstance().getToExauditor():TKUserUtil.mySelf().getPeerId(), object.get("data").toString(), true, "ClassBegin","");
                }else if (((String) object.get("type")).equals("webFormAction_back")) {// 围棋悔棋

                    // Keeps an undo with no moves from deleting an id never sent. After three
                    // moves, an undo deletes WeiQi_playId_3 and leaves 2, so the next move reuses
                    // id 3.
                    if (number>0) {
                        String wqmsgid = "WeiQi_playId_"+number;
                        TKRoomManager.getInstance().delMsg("WeiQi_play", wqmsgid, RoomSession.isClassBegin?RoomPubMsgToIdUtil.getInstance().getToExauditor():TKUserUtil.mySelf().getPeerId(), object.get("data").toString());
                        number--;
                    }

                }else if (((String) object.get("type")).equals("webFormAction_step")){// 围棋着法编号
                    // Unlike moves, step and liberty messages use a fixed id rather than a counted
                    // one.
                    TKRoomManager.getInstance().pubMsg("WeiQi_step", "WeiQi_step",  RoomSession.isClassBegin?RoomPubMsgToIdUtil.getInstance().getToExauditor():TKUserUtil.mySelf().getPeerId(), object.get("data").toString(), true, "ClassBegin","");
                }else if (((String) object.get("type")).equals("webFormAction_liberty")){//围棋气点数
                    TKRoomManager.getInstance().pubMsg("WeiQi_liberty", "WeiQi_liberty",  RoomSession.isClassBegin?RoomPubMsgToIdUtil.getInstance().getToExauditor():TKUserUtil.mySelf().getPeerId(), object.get("data").toString(), true, "ClassBegin","");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * An empty type sends nothing. If isString is false, the type is always WeiQi_back. The data
     * must be a String of a JSON object, giving for example
     * nativeToWebFormAction({"type":"X","data":{...}}).
     */
    public static void remoteMsg(Object data,String type,boolean isString){
        if (!TextUtils.isEmpty(type)){
            try {
                JSONObject remoteMsg = new JSONObject();
                if (isString){
                    remoteMsg.put("type",type);
                }else {
                    remoteMsg.put("type","WeiQi_back");
                }
                remoteMsg.put("data",new JSONObject((String)data));
                // With no WebView set, the message is dropped.
                if (webView != null){
                    webView.evaluateJavascript("nativeToWebFormAction("+remoteMsg+")", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
