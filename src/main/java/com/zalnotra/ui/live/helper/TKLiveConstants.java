/*
 * Holds the live module's endpoint URLs, each built on one https base from the room client's web
 * server host. It also assembles the query-string URL of a form web page for the current user and
 * room.
 */
package com.zalnotra.ui.live.helper;

import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TKLiveConstants {
    public final static String PUB_QUESTION_NAIRE_IN = "QuestionnaireIn";  //发布问卷
    /**
     * Static final, so this value is fixed when the class initialises, and every URL below keeps
     * that host for the life of the class.
     */
    public final static String BASE_URL = "https://" + RoomClient.webServer;
    public final static String URL_LIVE_SIGN_IN = BASE_URL + "/ClientAPI/signIn";
    public final static String URL_LIVE_QA_LIST = BASE_URL + "/ClientAPI/qaList";
    public final static String URL_LIVE_ASK_QUESTION = BASE_URL + "/ClientAPI/askQuestion";
    public final static String URL_WEB_FORM_VERSION = BASE_URL + "/ClientAPI/getWebFormVersion";
    public final static String URL_WEB_FORM_SUBMIT = BASE_URL + "/ClientAPI/submitForm";
    public final static String URL_WEB_FORM_ANSWER_REVIEW = BASE_URL + "/ClientAPI/answerReview";
    public final static String URL_LIVE_ONLINE_NUMBER = BASE_URL + "/ClientAPI/serialOnlineNumber";
    public final static String URL_GET_ROOM_FILE = BASE_URL + "/ClientAPI/getRoomFileV2";
    public final static String URL_MODIFY_FORM_STATUS = BASE_URL + "/ClientAPI/modifyFormStatus";
    public final static String URL_MODIFY_FORM_NUMBER = BASE_URL + "/ClientAPI/getFormNumber";
    public final static String URL_MODIFY_FORM_DETAIL = BASE_URL + "/ClientAPI/getFormPublishDetail";
    public final static String URL_GET_FORMS = BASE_URL + "/ClientAPI/getForms";
    public final static String URL_RELATION_ROOM = BASE_URL + "/ClientAPI/relationRoom";
    public final static String URL_DELETEN_FORM = BASE_URL + "/ClientAPI/deleteForm";
    public final static String URL_DELETEN_ROOM_FORM = BASE_URL + "/ClientAPI/delRoomForm";
    public final static String URL_GET_FILE_TOKEN = BASE_URL + "/ClientAPI/getFileToken";

    /**
     * 拼接表单页面的地址
     */
    public static String getLiveFormUrl(String title, String states, String formId, String form_number, String type, String lang) {
        // title is placed into the path as given, without encoding.
        String qnInUrl = BASE_URL + "/static/" + title + "/index.html?";
        StringBuilder paramsStr = new StringBuilder(qnInUrl);
        try {
            String url = URLEncoder.encode(BASE_URL, "UTF-8");
            paramsStr.append("client_type=").append("app");
            paramsStr.append("&mode=").append(states);
            paramsStr.append("&host_address=").append(url);
            paramsStr.append("&form_type=").append(type);
            paramsStr.append("&lang=").append(lang);
            paramsStr.append("&form_id=").append(formId);
            paramsStr.append("&user_id=").append(TKUserUtil.mySelf().getPeerId());
            paramsStr.append("&role=").append(TKUserUtil.mySelf_role());
            paramsStr.append("&companyid=").append(RoomInfo.getInstance().getCompanyid());
            paramsStr.append("&form_number=").append(form_number);
            paramsStr.append("&serial=").append(RoomInfo.getInstance().getSerial());
            paramsStr.append("&user_name=").append(URLEncoder.encode(String.valueOf(TKUserUtil.mySelf().getNickName()), "UTF-8"));

            // source=ai is added only when isAiClass returns exactly 1.
            if (RoomInfo.getInstance().isAiClass() == 1) {
                paramsStr.append("&source=ai");
            }
            // Seconds, from integer division of the millisecond clock: 1700000000123 ms gives
            // 1700000000.
            paramsStr.append("&startTime=").append(System.currentTimeMillis() / 1000);

            if (TKRoomManager.getInstance().getCheckRoomEntity() != null && TKRoomManager.getInstance().getCheckRoomEntity().getForm() != null) {
                paramsStr.append("&formSign=" + TKRoomManager.getInstance().getCheckRoomEntity().getForm().getFormSign());
            }


        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8. If this branch ever ran, the partly built
            // URL would still be returned.
            e.printStackTrace();
        }
        return paramsStr.toString();
    }

}
