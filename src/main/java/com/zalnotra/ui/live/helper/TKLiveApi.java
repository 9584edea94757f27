/*
 * Builds form-encoded requests for the live room's HTTP endpoints (questions, sign-in, forms, room
 * files, online count and file token) and hands each one to the shared HttpHelp client with a
 * callback, so replies come back through that callback rather than as return values. Most requests
 * carry the current room's serial, company id or both, read from RoomInfo. Form requests also add
 * a form signature when TKRoomManager holds a checked room entity with a form. One lazily created
 * instance is shared. requestAskQuestion relies on a callback stored earlier through setCallBack1.
 * toFormDataBean maps a paged form-list JSON reply onto FormDataBean.
 */
package com.zalnotra.ui.live.helper;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.util.TextUtils;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.forms.FormDataBean;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKLiveApi {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile TKLiveApi mInstance;

    /**
     * Used only by requestAskQuestion. It is null until setCallBack1 runs, and each call replaces
     * it, so every ask-question reply goes to the most recently set callback.
     */
    private ResponseCallBack callBack1;

    private TKLiveApi() {
        // Throws if an instance already exists, so a second construction, for example through
        // reflection, fails instead of creating another instance.
        if (mInstance != null) throw new RuntimeException("TKLiveApi instance is exist!");
    }

    /**
     * 获取TKLiveApi对象
     */
    public static TKLiveApi getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (TKLiveApi.class) {
                if (mInstance == null) {
                    mInstance = new TKLiveApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * Requests one page of the room's question list with fixed ordering values. pageIndex is
     * passed through unchanged.
     */
    public void requestQAData(String type, int pageIndex, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("pageNum", pageIndex);
        params.put("listOrder", 0);
        params.put("pageListOrder", 1);
        // type picks the filter. type_my_question limits the list to this user's peer id, and
        // type_published_question sends isPublish=1. Any other value sends no filter. type must
        // not be null, because equals is called on it.
        if (type.equals("type_my_question")) {
            params.put("userId", TKUserUtil.mySelf().getPeerId());
        } else if (type.equals("type_published_question")) {
            params.put("isPublish", 1);
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_QA_LIST, params, callBack);
    }


    /**
     * Posts a question with the current user's peer id, role and nickname, and sends isAnonymous
     * as the type field. The reply goes to callBack1, so setCallBack1 must be called first for the
     * result to be handled.
     */
    public void requestAskQuestion(String questionContent, int isAnonymous) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("userId", TKUserUtil.mySelf().getPeerId());
        params.put("userRoleId", TKUserUtil.mySelf_role());
        params.put("userName", TKUserUtil.mySelf().getNickName());
        params.put("content", questionContent);
        params.put("type", isAnonymous);
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_ASK_QUESTION, params, callBack1);
    }

    /**
     * Unlike the question requests, the user fields here use lower-case keys: userid, userroleid
     * and username.
     */
    public void requestSignIn(String signInId, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("signinid", signInId);
        params.put("userid", TKUserUtil.mySelf().getPeerId());
        params.put("userroleid", TKUserUtil.mySelf_role());
        params.put("username", TKUserUtil.mySelf().getNickName());
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_SIGN_IN, params, callBack);
    }

    /**
     * A plain GET with no parameters; the version arrives only through callBack.
     */
    public void getWebFormVersion(ResponseCallBack callBack) {
        HttpHelp.getInstance().onGet(TKLiveConstants.URL_WEB_FORM_VERSION, callBack);
    }

    public void requestSubmitForm(String formId, String form_number, String lang, JSONObject answer, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("type", 0);
        params.put("formid", formId);
        params.put("userid", TKUserUtil.mySelf().getPeerId());
        params.put("lang", lang);
        params.put("form_number", form_number);
        params.put("serial", RoomInfo.getInstance().getSerial());
        try {
            if (answer != null) {
                // Flattens the answer array into indexed keys. For example,
                // {"answer":["a",["x","y"]]} becomes answer[0]=a, answer[1][0]=x and
                // answer[1][1]=y. Only one level of nesting is expanded.
                JSONArray answerArray = answer.getJSONArray("answer");
                for (int i = 0; i < answerArray.length(); i++) {
                    Object itemObject = answerArray.get(i);
                    if (itemObject instanceof JSONArray) {
                        for (int j = 0; j < ((JSONArray) itemObject).length(); j++) {
                            params.put("answer[" + i + "][" + j + "]", ((JSONArray) itemObject).get(j));
                        }
                    } else {
                        params.put("answer[" + i + "]", itemObject);
                    }
                }
            } else {
                // A null answer still sends the answer key, with an empty value.
                params.put("answer", "");
            }
        } catch (JSONException e) {
            // If answer has no array under answer, the exception is only printed and the request
            // still goes out with the fields added before the failure.
            e.printStackTrace();
        }
        // The form signature is added only when both the checked room entity and its form exist.
        // The same guard appears in each form request in this class.
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_WEB_FORM_SUBMIT, params, callBack);
    }

    /**
     * Asks for the current user's answers to one form and form number in this room and company.
     */
    public void requestAnswerReview(String formId, String number, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("formid", formId);
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("userid", TKUserUtil.mySelf().getPeerId());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("form_number", number);

        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_WEB_FORM_ANSWER_REVIEW, params, callBack);
    }

    /**
     * Asks for the online count of the room, keyed by serial and company id.
     */
    public void requestOnlineNumber(ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_ONLINE_NUMBER, params, callBack);
    }

    public void setCallBack1(ResponseCallBack callBack) {
        this.callBack1 = callBack;
    }

    /**
     * The user id here comes from RoomVariable.userid rather than from the peer id that the other
     * requests use. pageSize is sent as its decimal string, so 20 becomes "20".
     */
    public void requestRoomFile(ResponseCallBack callBack, String keyword, String nextPage, int pageSize, String pid) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("index", nextPage);
        params.add("userid", RoomVariable.userid);
        params.add("pid", pid);
        params.add("keyword", keyword);
        params.add("pageSize", String.valueOf(pageSize));
        HttpHelp.getInstance().post(TKLiveConstants.URL_GET_ROOM_FILE, params, callBack);
    }

    public void modifyFormStatus(ResponseCallBack callBack, String formId, String action, String source) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("formid", formId);
        params.add("status", action);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }

        // Any non-empty source, whatever its value, sends source=ppt. A null or empty source sends
        // no source field.
        if (!TextUtils.isEmpty(source)) {
            params.add("source", "ppt");
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_MODIFY_FORM_STATUS, params, callBack);
    }

    /**
     * Sends only the room, company and form id, plus the signature when present.
     */
    public void getFormNumber(ResponseCallBack callBack, String formId) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("formid", formId);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_MODIFY_FORM_NUMBER, params, callBack);
    }

    /**
     * Takes the same parameters as getFormNumber and posts them to the publish-detail endpoint.
     */
    public void getFormPublishDetail(ResponseCallBack callBack, String formId) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("formid", formId);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_MODIFY_FORM_DETAIL, params, callBack);
    }

    public void getForms(ResponseCallBack callBack, String token, String page, String pagesize, String type, String range) {
        RequestParams params = new RequestParams();
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        // A range of "1" limits the list to this room through serial, and "0" excludes this room
        // through exceptSerial. Any other value sends neither. range is also sent as all, and it
        // must not be null.
        if (range.equals("1")) {
            //1   查当前课堂
            params.put("serial", RoomInfo.getInstance().getSerial());
        } else if (range.equals("0")) {
            //0   查非当前课堂
            params.put("exceptSerial", RoomInfo.getInstance().getSerial());
        }
        // The token argument is sent as the title filter.
        params.add("title", token);
        params.add("page", page);
        params.add("pagesize", pagesize);
        params.add("type", type);
        params.add("all", range);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_GET_FORMS, params, callBack);
    }

    public void relationRoom(ResponseCallBack callBack, String formId, String type) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("formid", formId);
        params.add("type", type);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_RELATION_ROOM, params, callBack);
    }

    /**
     * Takes the same parameters as delRoomForm; only the endpoint differs.
     */
    public void deleteForm(ResponseCallBack callBack, String formId) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("formid", formId);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_DELETEN_FORM, params, callBack);
    }

    public void delRoomForm(ResponseCallBack callBack, String formId) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("formid", formId);
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
            params.add("formSign", TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_DELETEN_ROOM_FORM, params, callBack);
    }

    /**
     * Needs only the room serial and company id; the token arrives through callBack.
     */
    public void getFileToken(ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        HttpHelp.getInstance().post(TKLiveConstants.URL_GET_FILE_TOKEN, params, callBack);
    }


    /**
     * Missing top-level fields fall back to optInt's 0 and optString's empty string, and a missing
     * data or question array gives an empty list. An array element that is not an object throws
     * JSONException to the caller. All per-form and per-question values are kept as strings, even
     * numeric ones such as total_score.
     */
    public FormDataBean  toFormDataBean(JSONObject jsonObject) throws JSONException {
        int count = jsonObject.optInt("count");
        int total_page = jsonObject.optInt("total_page");
        String message = jsonObject.optString("message");
        int result = jsonObject.optInt("result");

        JSONArray data = jsonObject.optJSONArray("data");
        List<FormDataBean.DataDTO> dataDTOList = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject itemObject = data.getJSONObject(i);
            JSONArray question = itemObject.optJSONArray("question");

            List<FormDataBean.DataDTO.QuestionDTO> questionDTOList = new ArrayList<>();
            for (int j = 0; question != null && j < question.length(); j++) {
                JSONObject questionObj = question.getJSONObject(j);
                // The DTO constructors take their values by position, so the order of these
                // optString calls must match their parameter order.
                FormDataBean.DataDTO.QuestionDTO dto = new FormDataBean.DataDTO.QuestionDTO(questionObj.optString("maxlength"),questionObj.optString("item_type")
                , questionObj.optString("scored")
                        , questionObj.optString("extra")
                        , questionObj.optString("name")
                        , questionObj.optString("input_type")
                        , questionObj.optString("placeholder")
                        , questionObj.optString("baseQuestionId")
                        , questionObj.optString("is_default")
                        , questionObj.optString("required")
                );
                questionDTOList.add(dto);
            }

            FormDataBean.DataDTO dataDTO = new FormDataBean.DataDTO(
                     itemObject.optString("companyid")
                    , itemObject.optString("type")
                    , itemObject.optString("title")
                    , itemObject.optString("create_time")
                    , itemObject.optString("question_num")
                    , itemObject.optString("belong_to_room")
                    , itemObject.optString("total_score")
                    , itemObject.optString("updateTime")
                    , itemObject.optString("formid")
                    , itemObject.optString("status")
                    , itemObject.optString("relation_status")
                    , questionDTOList);

            dataDTOList.add(dataDTO);

        }
        return new FormDataBean(result, count, total_page, message, dataDTOList);
    }

}
