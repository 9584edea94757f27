/*
 * Shared base for the live room's question-and-answer tab fragments. It inflates and caches the
 * content view and drives subclass setup in the order initView, initData, initListener. While
 * attached, it listens to the global NotificationCenter. Remote publish messages named
 * "questionAnswer" are turned into JSON, split by their "type" field, parsed into question or
 * answer models and passed to abstract setters on the main thread. When a property change toggles
 * "disableQuestion" for the local user, the new value goes to setDisableQuestion.
 */
package com.zalnotra.ui.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.talmeno.http.HttpHelp;
import com.talmeno.utils.NotificationCenter;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.ui.live.model.TKQADataModel;
import com.zalnotra.utils.TKJsonUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.entity.RoomUser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TKBaseQAFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * These values are passed as the fragment argument to choose which question list a subclass
     * shows.
     */
    public static final String TYPE_MY_QUESTION = "type_my_question";
    public static final String TYPE_ALL_QUESTION = "type_all_question";
    public static final String TYPE_PUBLISHED_QUESTION = "type_published_question";

    /**
     * The list type is stored in the fragment's arguments under this key.
     */
    protected final static String KEY_ARG_PARAM = "key_arg_param";

    /**
     * Set in onCreate from the host activity, so it is null before onCreate runs.
     */
    protected Context mContext;
    /**
     * Inflated once and kept across view recreation, as handled in onCreateView.
     */
    protected View mView;

    @Override
    public void onAttach(Context context) {
        // Observers are added on attach and all removed together in onDetach, so notifications
        // reach the fragment only while it is attached to an activity.
        super.onAttach(context);
        // 11: remote pub message, 7: user property changed
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 7);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation happens only the first time; later calls return the cached view again.
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);
        } else {
            // A View can belong to one parent only, so the cached view is detached from its old
            // parent before being returned; otherwise adding it to the new container would throw.
            ViewParent parent = mView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mView);
            }
        }

        return mView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, including when the cached view is reused. Subclasses
        // set up views first, then load data, then attach listeners that rely on both.
        initView();
        initData();
        initListener();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放所有请求
        HttpHelp.getInstance().cancel();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public abstract void initData();

    protected abstract void initListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the activity, which subclasses use for toasts, strings and inflation.
        mContext = getActivity();
    }

    /**
     * These setters are called from acceptSignalingQA on the main thread; each subclass decides
     * which of its tab types reacts.
     */
    protected abstract void setAllData(TKQADataModel questionModel);

    protected abstract void setAnswerData(String questionId, TKLiveAnswerModel answerModel);

    protected abstract void setUnPublishData(String questionId, TKQADataModel questionModel);

    protected abstract void setPublishData(String questionId, TKQADataModel questionModel);

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        // Notifications without arguments are dropped.
        if (args == null) {
            return;
        }
        // Handling is posted to the UI thread because the subclass callbacks update views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (id) {
                    case 11:
                        // For id 11 the arguments are message id, name, timestamp, data, save flag
                        // and a further id; only name and data are used further down.
                        String id = (String) args[0];
                        String name = (String) args[1];
                        long tsi = (long) args[2];
                        Object data = args[3];
                        boolean save = (boolean) args[4];
                        String inId = (String) args[5];
                        onRemotePubMsg(id, name, tsi, data, save, inId);
                        break;
                    case 7:
                        // For id 7 the arguments are the changed user, the changed properties and
                        // a source string.
                        RoomUser user = (RoomUser) args[0];
                        Map<String, Object> valueMap = (Map<String, Object>) args[1];
                        String source = (String) args[2];
                        onUserPropertyChanged(user, valueMap, source);

                        break;
                }

            }
        });
    }

    private void onUserPropertyChanged(RoomUser user, Map<String, Object> valuemap, String source) {
        // Reacts only when the change includes the disableQuestion flag, the user's role is
        // neither 0 nor 1, and the user is the local user, matched by peer id.
        if (valuemap.containsKey("disableQuestion")) {
            boolean disableQuestion = Tools.isTure(valuemap.get("disableQuestion"));
            if (user.getRole() != 0 && user.getRole() != 1) {
                if (TKUserUtil.mySelf().getPeerId().equals(user.getPeerId())) {
                    setDisableQuestion(disableQuestion);
                }
            }
        }
    }

    protected abstract void setDisableQuestion(boolean disable);

    private void onRemotePubMsg(String id, String name, long tsi, Object data, boolean save, String inId) {
        String jsonData = null;
        // String data is used as is and a Map is rendered as JSON text; any other type leaves
        // jsonData null.
        if (data != null) {
            if (data instanceof String) {
                jsonData = (String) data;
            } else if (data instanceof Map) {
                jsonData = new JSONObject((Map) data).toString();
            }
        }
        // Only messages named questionAnswer are handled; other names fall through with no effect.
        switch (name) {
            case "questionAnswer":
                acceptSignalingQA(jsonData);
                break;

        }
    }

    private void acceptSignalingQA(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing type or questionId becomes an empty string. An empty type matches no case,
            // and a message without a data object is ignored.
            String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            String questionId = jsonObject.has("questionId") ? jsonObject.getString("questionId") : "";
            JSONObject childObject = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
            if (childObject != null) {
                TKQADataModel questionModel;
                TKLiveAnswerModel answerModel;
                switch (type) {
                    case "question":
                        // New questions are shown only when this check on the local user passes.
                        if (TKUserUtil.mySelf_isPatrolAndParent()) {
                            questionModel = TKJsonUtil.jsonToBean(childObject.toString(), TKQADataModel.class);
                            setAllData(questionModel);
                        }
                        break;
                    case "answer":
                        answerModel = TKJsonUtil.jsonToBean(childObject.toString(), TKLiveAnswerModel.class);
                        setAnswerData(questionId, answerModel);
                        break;
                    case "unPublish":
                        questionModel = TKJsonUtil.jsonToBean(childObject.toString(), TKQADataModel.class);
                        setUnPublishData(questionId, questionModel);
                        break;
                    case "publish":
                        questionModel = TKJsonUtil.jsonToBean(childObject.toString(), TKQADataModel.class);
                        setPublishData(questionId, questionModel);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
