/*
 * A full-width dialog that slides in at the bottom of the screen and shows notice text. The text
 * scrolls inside its own TextView. Both the close icon and the button only dismiss the dialog.
 * Tapping outside does nothing, so one of those two controls is the only way to close it.
 * setNoticeContent can be called again on the same dialog. Each call replaces the text and scrolls
 * back to the top, so a reused dialog never opens partway down a new notice.
 */
package com.zalnotra.ui.vlive;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.R;

public class TKVLiveNoticeDialog extends Dialog {

    private Context mContext;
    private View mView;

    private ImageView noticeCloseIv;
    private TextView noticeContentTv;
    private TextView noticeBtn;
    private String mContent;


    public TKVLiveNoticeDialog(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }

    public TKVLiveNoticeDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initWindowView();
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化
     */
    private void initWindowView() {
        mView = LayoutInflater.from( mContext).inflate( R.layout.tk_layout_v_live_notice, null);
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);
        // Outside taps are ignored, so a notice can't be closed by accident.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        noticeCloseIv = (ImageView) mView.findViewById(R.id.noticeCloseIv);
        noticeContentTv = (TextView) mView.findViewById(R.id.noticeContent);
        // This movement method lets long text scroll inside the TextView instead of being cut off.
        noticeContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeBtn = (TextView) mView.findViewById(R.id.noticeBtn);
    }

    private void initData() {
    }

    private void initListener() {
        noticeCloseIv.setOnClickListener(v -> dismiss());
        noticeBtn.setOnClickListener(v -> dismiss());
    }

    public void setNoticeContent(String notice) {
        mContent = notice;
        noticeContentTv.setText(mContent);
        // The text resets to the top, because the scroll offset would otherwise carry over from
        // the last notice.
        noticeContentTv.scrollTo(0, 0);
    }
}
