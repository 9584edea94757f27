package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.adapter.FaceGVAdapter;
import com.zalnotra.entity.ChatData;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.TKUserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 聊天（type 0）或提问（type 1）的输入框：文字、表情、发图片；聊天发到教室，提问交给 OnRoleOrTextListener
 */
public class InputWindowPop {

    public static final int TYPE_CHAT = 0;
    public static final int TYPE_QUESTION = 1;
    /** 发到聊天的图片（见 BaseClassRoomActivity.onActivityResult） */
    private static final int SELECT_IMAGE_CHAT = 101;

    private final Activity activity;
    private final int type;
    private boolean isVLiveType;
    private OnRoleOrTextListener onRoleOrTextListener;

    private PopupWindow inputPopupWindow;
    private EditText edtInput;
    private GridView gvFace;
    private List<String> faces;

    public InputWindowPop(Activity activity, List<ChatData> chatList, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setVLiveType(boolean isVLiveType) {
        this.isVLiveType = isVLiveType;
    }

    public void setOnRoleOrTextListener(OnRoleOrTextListener onRoleOrTextListener) {
        this.onRoleOrTextListener = onRoleOrTextListener;
    }

    /**
     * 在 parent 底部弹出输入框
     *
     * @param width     弹窗宽度
     * @param height    弹窗高度，0 为按内容
     * @param parent    弹窗所在的视图
     * @param source    点开输入框的视图（聊天列表或输入提示）
     * @param offsetY   距底部的偏移
     * @param showImage 是否可以发图片
     * @param activity  当前页面（实现 InputSelectImageListener 时可选图片）
     */
    public void showInputPopupWindow(int width, int height, View parent, View source, int offsetY, boolean showImage, Activity activity) {
        if (inputPopupWindow == null) {
            View contentView = LayoutInflater.from(this.activity).inflate(R.layout.tk_layout_chat_input_pop, null);
            edtInput = contentView.findViewById(R.id.edt_input_chat);
            gvFace = contentView.findViewById(R.id.gv_face);
            ImageView ivBroad = contentView.findViewById(R.id.iv_broad);
            ImageView ivImage = contentView.findViewById(R.id.iv_chat_image);
            TextView txtSend = contentView.findViewById(R.id.txt_send);

            faces = getFaces();
            ivBroad.setVisibility(faces.size() > 1 ? View.VISIBLE : View.GONE);
            ivBroad.setOnClickListener(v -> {
                if (gvFace.getVisibility() == View.VISIBLE) {
                    dismissPopupWindow();
                } else {
                    showFace();
                }
            });
            ivImage.setOnClickListener(v -> {
                if (activity instanceof InputSelectImageListener) {
                    ((InputSelectImageListener) activity).photoClickListener(SELECT_IMAGE_CHAT);
                }
            });
            txtSend.setOnClickListener(v -> send());

            inputPopupWindow = new PopupWindow(contentView, width, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
            inputPopupWindow.setBackgroundDrawable(new ColorDrawable());
            inputPopupWindow.setOutsideTouchable(true);
            inputPopupWindow.setFocusable(true);
            inputPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            inputPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            inputPopupWindow.setOnDismissListener(() -> KeyBoardUtil.hideKeyBoard(this.activity, edtInput));
            ivImage.setVisibility(showImage && type == TYPE_CHAT && !isVLiveType ? View.VISIBLE : View.GONE);
        }
        edtInput.setHint(type == TYPE_CHAT ? ChatManager.getInstance().getChatStateTextRes() : R.string.say_something);
        dismissPopupWindow();
        inputPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsetY);
        edtInput.requestFocus();
    }

    /**
     * 发送：聊天在禁言时不发
     */
    private void send() {
        String text = edtInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (type == TYPE_CHAT) {
            if (ChatManager.getInstance().isBanChat() || TKUserUtil.mySelf_disableChat()) {
                TKToast.showToast(activity, R.string.no_say_something);
                return;
            }
            ChatManager.getInstance().sendTextMessage(text);
        } else if (onRoleOrTextListener != null) {
            onRoleOrTextListener.text(text);
        }
        edtInput.setText("");
        dismissInputPopupWindow();
    }

    private void showFace() {
        // 表情图按文件名排序，最后一张是删除键
        gvFace.setAdapter(new FaceGVAdapter(faces, activity, faces.size() - 1));
        gvFace.setOnItemClickListener((adapterView, view, position, id) -> {
            if (position == 41) {
                deleteFace();
            } else if (position < faces.size() - 1) {
                String name = faces.get(position);
                edtInput.getText().insert(edtInput.getSelectionStart(), "[" + name.substring(0, name.lastIndexOf('.')) + "]");
            }
        });
        gvFace.setVisibility(View.VISIBLE);
    }

    /**
     * 删除光标前的一个字或一个表情
     */
    private void deleteFace() {
        int end = edtInput.getSelectionStart();
        if (end <= 0) {
            return;
        }
        String before = edtInput.getText().toString().substring(0, end);
        int start = end - 1;
        if (before.endsWith("]") && before.lastIndexOf("[") >= 0
                && before.substring(before.lastIndexOf("[")).matches("(\\[e*m_)\\d{1,2}(\\])")) {
            start = before.lastIndexOf("[");
        }
        edtInput.getText().delete(start, end);
    }

    private List<String> getFaces() {
        List<String> list = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list("face");
            if (names != null) {
                list.addAll(Arrays.asList(names));
                Collections.sort(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 收起表情面板
     */
    public void dismissPopupWindow() {
        if (gvFace != null) {
            gvFace.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭输入框
     */
    public void dismissInputPopupWindow() {
        if (inputPopupWindow != null && inputPopupWindow.isShowing()) {
            inputPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return inputPopupWindow != null && inputPopupWindow.isShowing();
    }

    /**
     * 页面实现：从输入框拍照或选图片
     */
    public interface InputSelectImageListener {
        void cameraClickListener();

        void photoClickListener(int type);
    }

    /**
     * 提问时输入的文字
     */
    public interface OnRoleOrTextListener {
        void text(String text);
    }
}
