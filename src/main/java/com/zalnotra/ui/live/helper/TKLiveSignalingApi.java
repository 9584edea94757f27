/*
 * Sends live-room signaling messages through TKRoomManager.pubMsg. One message is a sign-in notice
 * carrying the user's peer id, sent to __allSuperUsers. The other is a user's question, serialized
 * to JSON, wrapped with type question and sent to all. One lazily created instance is shared,
 * guarded the same way as TKLiveApi.
 */
package com.zalnotra.ui.live.helper;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.ui.live.model.TKMyQuestionModel;
import com.zalnotra.utils.TKJsonUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 信令 API 管理（问答，签到）
 */
public class TKLiveSignalingApi {
    private static volatile TKLiveSignalingApi mInstance;

    private TKLiveSignalingApi() {
        if (mInstance != null) throw new RuntimeException("TKLiveSignalingApi instance is exist!");
    }

    /**
     * 获取TKLiveSignalingApi对象
     */
    public static TKLiveSignalingApi getInstance() {
        if (mInstance == null) {
            synchronized (TKLiveSignalingApi.class) {
                if (mInstance == null) {
                    mInstance = new TKLiveSignalingApi();
                }
            }
        }
        return mInstance;
    }


    public void sendSignalingSignIn() {
        try {
            JSONObject data = new JSONObject();
            data.put("id", TKUserUtil.mySelf().getPeerId());
            // The payload is only {"id": peerId}, sent as its string form.
            TKRoomManager.getInstance().pubMsg("UserSignIn", "UserSignIn", "__allSuperUsers", data.toString(), false, "InitSignIn", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendSignalingMyQuestion(TKMyQuestionModel.MyQuestionData questionAnswerPublishedModel) {
        try {
            String jsonResult = TKJsonUtil.objectToJson(questionAnswerPublishedModel);
            JSONObject object = new JSONObject();
            object.put("type", "question");
            // The serialized model is parsed again so that it nests as an object under data rather
            // than as an escaped string. If it does not parse as a JSON object, the exception is
            // printed and nothing is sent.
            object.put("data", new JSONObject(jsonResult));
            TKRoomManager.getInstance().pubMsg("questionAnswer", "questionAnswer", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), false, "questionAnswer", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
