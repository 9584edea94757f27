/*
 * Sends two red-packet requests for the current room, one to grab a packet and one to read its
 * status, and hands both parsed replies to one listener held by a shared instance. Both methods
 * identify the user by peer id and nickname from TKUserUtil and the room by its serial, post
 * through HttpHelp, and on result 0 turn the data array into RedpacketRecordBean records passed
 * along with the status and count fields. setOnResponseCall returns the instance so registration
 * and a request can chain; the reply goes to whichever listener is set when it arrives.
 */
package com.zalnotra.net;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.entity.RedpacketRecordBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketRequestUtil {

    /**
     * Shared instance created lazily by getmInstance; public, so it can also be read or replaced
     * directly.
     */
    public static RedpacketRequestUtil mInstance = null;

    /**
     * The null check and creation run under the class lock, so concurrent first calls still create
     * only one instance.
     */
    public static RedpacketRequestUtil getmInstance() {
        synchronized (RedpacketRequestUtil.class) {
            if (mInstance == null) {
                mInstance = new RedpacketRequestUtil();
            }
        }
        return mInstance;
    }

    /**
     * Attempts to grab packet packetId for the current user; the reply is read in the same shape
     * as the status request below.
     */
    public void onRequestRedpacket(String packetId) {
        String requestUrl = "/ClientAPI/grabRedPacket";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.put("packetId", packetId);
        params.put("userId", TKUserUtil.mySelf().getPeerId());
        params.put("userName", TKUserUtil.mySelf().getNickName());
        params.put("serial", RoomInfo.getInstance().getSerial());
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // A non-zero result gives no callback, so the listener hears neither success nor
                // failure; a data field that is missing or not an array throws and is only logged,
                // again with no callback.
                if (response.optInt("result") == 0) {
                    if (onResponseCall !=null) {
                        try {
                            ArrayList<RedpacketRecordBean> list = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each record takes creatTime, userName, packetNum and userId as
                                // strings, empty when absent.
                                list.add(new RedpacketRecordBean(((JSONObject) jsonArray.get(i)).optString("creatTime"), ((JSONObject) jsonArray.get(i)).optString("userName"), ((JSONObject) jsonArray.get(i)).optString("packetNum"), ((JSONObject) jsonArray.get(i)).optString("userId")));
                            }
                            // status, receivedNum, packetNum and totalNum are read with optInt and
                            // default to 0 when absent.
                            onResponseCall.onSuccess(response.optInt("status"),response.optInt("receivedNum"),response.optInt("packetNum"),response.optInt("totalNum"),list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                if (onResponseCall != null) {
                    // The Throwable's message is preferred; with no Throwable the HTTP status code
                    // is sent as text, such as "500".
                    onResponseCall.onFailure(error != null ? error.getMessage() : String.valueOf(statusCode));
                }
            }
        });
    }

    /**
     * Reads a packet's current state. Users for whom mySelf_isTeacher, mySelf_isAssistant or
     * mySelf_isPatrolAndParent is true also send queryList=1; others omit the parameter.
     */
    public void onRequestRedpacketDetail(String packetId) {
        String requestUrl = "/ClientAPI/getPacketStatus";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.put("packetId", packetId);
        params.put("userId", TKUserUtil.mySelf().getPeerId());
        params.put("userName", TKUserUtil.mySelf().getNickName());
        params.put("serial", RoomInfo.getInstance().getSerial());
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant() || TKUserUtil.mySelf_isPatrolAndParent()) {
            params.put("queryList", "1");
        }
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // Parsing and callbacks mirror onRequestRedpacket, so both replies reach the same
                // onSuccess, and the listener cannot tell from the call which request answered.
                if (response.optInt("result") == 0) {
                    if (onResponseCall !=null) {
                        try {
                            ArrayList<RedpacketRecordBean> list = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new RedpacketRecordBean(((JSONObject) jsonArray.get(i)).optString("creatTime"), ((JSONObject) jsonArray.get(i)).optString("userName"), ((JSONObject) jsonArray.get(i)).optString("packetNum"), ((JSONObject) jsonArray.get(i)).optString("userId")));
                            }
                            onResponseCall.onSuccess(response.optInt("status"),response.optInt("receivedNum"),response.optInt("packetNum"),response.optInt("totalNum"),list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                if (onResponseCall != null) {
                    onResponseCall.onFailure(error != null ? error.getMessage() : String.valueOf(statusCode));
                }
            }
        });
    }

    public interface onResponseCall {
        void onSuccess(int status,int receivedNum,int packetNum,int totalNum,List<RedpacketRecordBean> list);

        void onFailure(String error);
    }

    private onResponseCall onResponseCall;

    /**
     * Replaces any earlier listener, which then receives no further replies.
     */
    public RedpacketRequestUtil setOnResponseCall(RedpacketRequestUtil.onResponseCall onResponseCall) {
        this.onResponseCall = onResponseCall;
        return this;
    }
}
