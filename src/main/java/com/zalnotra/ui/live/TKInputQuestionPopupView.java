/*
 * Shows a full-width popup at the bottom of the screen where the user types a question, and passes
 * the text to an OnSendClickListener as it changes and when it is sent. A draft survives between
 * popups: each popup's dismiss handler saves the edit box's text into edt_input_content, and the
 * next showBoardPopupWindow call puts it back, turning [em_N] tags into inline images through
 * getFaceMixed. Each call builds a new popup and edit box and replaces the fields, after
 * dismissing any popup still showing. The face asset names are listed once, when the object is
 * built.
 */
package com.zalnotra.ui.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.custom.SoftKeyBoardListenerWb;
import com.talmeno.interfaces.OnSendClickListener;
import com.talmeno.utils.KeyBoardUtil;
import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TKInputQuestionPopupView {

    private Activity activity;
    public OnSendClickListener onSendClickListener;
    public PopupWindow chat_input_popup;
    private String edt_input_content = "";
    private EditText edt_input_small_window;
    private View smallContentView;

    private List<String> staticFacesList;
    private boolean is_forbid_chat = false;

    public TKInputQuestionPopupView(Activity activity) {
        this.activity = activity;
        initStaticFaces();
    }

    /**
     * Lists the file names in the assets' face folder; if listing throws, the exception is printed
     * and the list stays empty.
     */
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<>();
            staticFacesList.clear();
            String[] faces = activity.getAssets().list("face");
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder getFaceMixed(String message) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        // Matches a tag made of [em_, exactly one digit and ], such as [em_3].
        String regex = "(\\[em_)\\d{1}(\\])";
        Pattern sinaPatten = Pattern.compile(regex);
        Matcher matcher = sinaPatten.matcher(message);
        while (matcher.find()) {
            String faceName = matcher.group();
            try {
                // Strips the brackets, so [em_3] becomes em_3 and the image is read from
                // face/em_3.png.
                String emojiName = faceName.substring("[".length(), faceName.length() - "]".length());
                String emojiPath = emojiName + ".png";
                InputStream faceStream = activity.getAssets().open("face/" + emojiPath);
                Bitmap bitmap = BitmapFactory.decodeStream(faceStream);
                faceStream.close();
                Drawable drawable = new BitmapDrawable(bitmap);
                // The image is drawn at 50 by 50 pixels whatever its source size.
                drawable.setBounds(0, 0, 50, 50);// 设置表情图片的显示大小
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                // The span covers the whole tag, so the tag's characters show as the image; if
                // opening the asset throws, that tag stays plain text and the later tags are still
                // tried.
                spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // 如果发生异常，spannableString不进行处理
                e.printStackTrace();
            }
        }
        return spannableString;
    }

    public void dismissInputPopupWindow() {
        if (chat_input_popup != null) {
            chat_input_popup.dismiss();
        }
    }

    public void showBoardPopupWindow(View view, boolean isShowKeyBoard, final OnSendClickListener onSendClickListener) {
        // Dismissing the old popup runs its dismiss listener, which saves the old edit box's text
        // as the draft before the fields are replaced below.
        if (chat_input_popup != null && chat_input_popup.isShowing()) {
            chat_input_popup.dismiss();
            chat_input_popup = null;
        }

        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        smallContentView = mLayoutInflater.inflate(R.layout.tk_layout_edit_input_question, null);
        ScreenScale.scaleView(smallContentView, "showBoardPopupWindow");
        //popop 输入
        chat_input_popup = new PopupWindow(activity);
        chat_input_popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        chat_input_popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        chat_input_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView txtSend = (TextView) smallContentView.findViewById(R.id.txt_send);
        final ImageView iv_broad = (ImageView) smallContentView.findViewById(R.id.iv_broad);


        edt_input_small_window = (EditText) smallContentView.findViewById(R.id.edt_input_chat);
        edt_input_small_window.setFocusable(true);
        edt_input_small_window.setFocusableInTouchMode(true);
        edt_input_small_window.setCursorVisible(true);
        // Focus is requested up front; when isShowKeyBoard is false, focusability is taken away
        // again further down.
        edt_input_small_window.requestFocus();

        // The icon is visible only when the popup opens without the keyboard; tapping it hides the
        // icon, makes the box focusable again (setFocusableInTouchMode(true) also restores
        // focusability) and raises the keyboard.
        iv_broad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_input_small_window.setFocusableInTouchMode(true);
                iv_broad.setVisibility(View.GONE);
                KeyBoardUtil.showKeyBoard(activity, edt_input_small_window);
            }
        });

        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While chat is forbidden, a tap does nothing and both the text and the popup stay
                // as they are.
                if (is_forbid_chat) {
                    return;
                } else {
                    String msg = edt_input_small_window.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        TKToast.showToast(activity.getApplicationContext(), activity.getString(R.string.enter_your_question));
                    } else {
                        // The box and the draft are cleared before dismissing, so the dismiss
                        // listener saves an empty draft rather than the sent message; these
                        // callbacks use the listener passed in as a parameter, not the public
                        // field.
                        edt_input_small_window.setText("");
                        edt_input_content = "";
                        if (onSendClickListener != null)
                            onSendClickListener.ShowText(msg);
                        chat_input_popup.dismiss();
                    }
                }
            }
        });

        // Restores the saved draft with its face tags shown as images and puts the cursor at the
        // end; this runs before the text watcher is added, so restoring does not report a text
        // change.
        edt_input_small_window.setText(getFaceMixed(edt_input_content));
        edt_input_small_window.setSelection(edt_input_small_window.getText().length());

        chat_input_popup.setContentView(smallContentView);
        chat_input_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable of colour 0 is fully transparent.
        chat_input_popup.setBackgroundDrawable(new ColorDrawable(0));
        //设置弹出窗体可获取焦点
        chat_input_popup.setFocusable(true);
        //点击窗口外边窗口不消失
        chat_input_popup.setOutsideTouchable(false);
        chat_input_popup.setTouchable(true);
        // Showing is skipped for a finishing activity, but the rest of the setup still runs on the
        // unshown popup.
        if (!activity.isFinishing())
            chat_input_popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        chat_input_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Saves the current text, with face tags as plain text, so the next popup can
                // restore it; the keyboard is hidden only if it is showing.
                edt_input_content = edt_input_small_window.getText().toString();
                boolean isSoftInputShown = SoftKeyBoardListenerWb.isSoftShowing(activity);

                if (isSoftInputShown) {
                    KeyBoardUtil.hideKeyBoard(activity, edt_input_small_window);
                }
            }
        });
        // Without the keyboard, the box loses focusability and the keyboard icon appears so the
        // user can bring the keyboard up later.
        if (!isShowKeyBoard) {
            edt_input_small_window.setFocusable(false);
            iv_broad.setVisibility(View.VISIBLE);
            KeyBoardUtil.hideKeyBoard(activity, edt_input_small_window);
        } else {
            KeyBoardUtil.showKeyBoard(activity, edt_input_small_window);
        }

        edt_input_small_window.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports the trimmed full text after every edit, including the empty text when
                // the box is cleared on send.
                if (onSendClickListener != null) {
                    String msg = edt_input_small_window.getText().toString().trim();
                    onSendClickListener.textChange(msg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

}
