/*
 * Shows a small dropdown popup with two selectable rows, "my" and "published", and reports which
 * one the user picks. The constructor inflates and scales the layout, configures the window, then
 * wires the row clicks. The selected row is marked by a bold title and a visible indicator image.
 * A click restyles both rows, notifies the optional OnSelectItemListener and closes the popup.
 * Callers anchor it below a view with show and may replace either row title with count text.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;

public class TKLiveQaPopupView extends PopupWindow {
    LinearLayout ll_qa_my_title, ll_qa_published_title;
    TextView tv_qa_my_title, tv_qa_published_title;
    ImageView iv_qa_my_title, iv_qa_published_title;
    /**
     * Style codes for setSelectStyle; any other value matches no case and leaves both rows
     * unchanged.
     */
    private static final int STYLE_MY = 0;
    private static final int STYLE_PUBLISHED = 1;
    private View mView;
    private OnSelectItemListener listener;
    private Context mContext;

    public TKLiveQaPopupView(Context context) {
        super(context);
        this.mContext = context;

        // initView must run first: initWindowView hands mView to setContentView, and initListener
        // needs the row views it finds.
        initView();
        initWindowView();

        initListener();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_qa_popupview, null);
        ScreenScale.scaleView(mView);

        ll_qa_my_title = mView.findViewById(R.id.ll_qa_my_title);
        ll_qa_published_title = mView.findViewById(R.id.ll_qa_published_title);
        tv_qa_my_title = mView.findViewById(R.id.tv_qa_my_title);
        tv_qa_published_title = mView.findViewById(R.id.tv_qa_published_title);
        iv_qa_my_title = mView.findViewById(R.id.iv_qa_my_title);
        iv_qa_published_title = mView.findViewById(R.id.iv_qa_published_title);

        // A new popup always starts with the "my" row marked as selected.
        setSelectStyle(STYLE_MY);
    }

    private void initListener() {
        ll_qa_my_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectStyle(STYLE_MY);
                if (listener != null) {
                    listener.selectMyItem();
                }
                // The popup closes after every pick, whether or not a listener is set.
                dismiss();
            }
        });
        ll_qa_published_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectStyle(STYLE_PUBLISHED);
                if (listener != null) {
                    listener.selectPublishItem();
                }
                dismiss();
            }
        });
    }

    /**
     * Both rows are restyled together, so exactly one title is bold and only its indicator is
     * visible.
     */
    private void setSelectStyle(int style) {
        switch (style) {
            case STYLE_MY:
                tv_qa_my_title.setTypeface(Typeface.DEFAULT_BOLD);
                tv_qa_published_title.setTypeface(Typeface.DEFAULT);

                iv_qa_my_title.setVisibility(View.VISIBLE);
                iv_qa_published_title.setVisibility(View.GONE);
                break;
            case STYLE_PUBLISHED:
                tv_qa_my_title.setTypeface(Typeface.DEFAULT);
                tv_qa_published_title.setTypeface(Typeface.DEFAULT_BOLD);

                iv_qa_my_title.setVisibility(View.GONE);
                iv_qa_published_title.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initWindowView() {
        setContentView(mView);
        //popview宽度
        setWidth(ScreenScale.getScaleValueByWidth(mContext, 106));
        //popview高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a touch outside the window
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setClippingEnabled(false);
    }


    public void show(final View parent) {
        // Posting waits until the anchor has been laid out, so getWidth returns its real width
        // instead of 0.
        parent.post(new Runnable() {
            @Override
            public void run() {
                //计算要显示的x轴位置
                int x = parent.getWidth() / 2 - ScreenScale.getScaleValueByWidth(mContext, 106) / 2;
                // x centers the popup under the anchor: for a 300 px anchor and a popup scaled to
                // 106 px, x = 150 - 53 = 97. The isShowing check keeps repeated calls from showing
                // it twice.
                if (!isShowing()) {
                    showAsDropDown(parent, x, ScreenScale.getScaleValueByWidth(mContext, 6), Gravity.CENTER);
                }
            }
        });
    }
    /**
     * The whole title text is replaced, not only a number inside it.
     */
    public void setMyCountData(String count) {
        tv_qa_my_title.setText(count);
    }

    public void setPublishedCountData(String count){
        tv_qa_published_title.setText(count);
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }
    
    interface OnSelectItemListener {
        void selectMyItem();

        void selectPublishItem();
    }
}
