/*
 * A draggable panel that shows a remark and a form entry inside a RelativeLayout parent. Tapping
 * the open label fetches the form detail by formId; on success it shows the shared form dialog and
 * publishes a message with the current document page. Touch drags move the panel within the
 * parent, clamped to a margin, and setLayoutParams(int, int) records the position as a fraction of
 * the parent's free space. onLayout reuses those fractions (ratioW, ratioH, width, height) to
 * reposition the panel when the parent's bounds change.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.WhiteBoardManager;
import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.forms.FormDataUtil;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkView extends LinearLayout {

    public TextView tv_remark;
    public TextView tv_formdata_name;
    public TextView tv_formdata_open;
    public LinearLayout llyt_formdata;

    private RelativeLayout.LayoutParams layoutParams;
    private View view;
    /**
     * Measured size and position fractions from the last drag; all stay 0 until
     * setLayoutParams(int, int) runs.
     */
    int width;
    int height;
    float ratioW;
    float ratioH;
    /**
     * Parent bounds seen at the previous onLayout, compared to detect parent resizes or moves.
     */
    int left;
    int top;
    int right;
    int bottom;
    /**
     * Last raw touch point, so each move applies only the delta since the previous event.
     */
    private int tempRawX = 0;
    private int tempRawY = 0;
    /**
     * Gap kept between the panel and the parent's edges while dragging.
     */
    private int margin;
    private Context mContext;
    private ViewGroup parentView;
    public String formId = "";
    /**
     * Last form detail with result 0, read when the dialog is closed on a system UI change.
     */
    public JSONObject responseFormdata;

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public RemarkView(Context context) {
        super(context);
        mContext = context;
        // Scaled from 5 on pads or 4 otherwise, by screen width.
        margin = ScreenScale.getScaleValueByWidth(context, Tools.isPad() ? 5 : 4);
        initView();
    }

    public RemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        margin = ScreenScale.getScaleValueByWidth(context, Tools.isPad() ? 5 : 4);
        initView();
    }

    public RemarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        margin = ScreenScale.getScaleValueByWidth(context, Tools.isPad() ? 5 : 4);
        initView();
    }

    public RemarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        margin = ScreenScale.getScaleValueByWidth(context, Tools.isPad() ? 5 : 4);
        initView();
    }

    private void initView() {
        // Inflates into this view, so the returned view is this panel itself.
        view = View.inflate(mContext, R.layout.tk_remark_layout, this);

        tv_remark = view.findViewById(R.id.tv_remark);
        tv_formdata_name = view.findViewById(R.id.tv_formdata_name);
        tv_formdata_open = view.findViewById(R.id.tv_formdata_open);
        llyt_formdata = view.findViewById(R.id.llyt_formdata);

        tv_formdata_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                TKLiveApi.getInstance().getFormPublishDetail(new ResponseCallBack() {
                    @Override
                    public void success(int requestCode, JSONObject responseFormdata) {
                        // Result 0 opens the dialog; 5901 shows an error toast; any other result
                        // does nothing.
                        int result = responseFormdata.optInt("result");
                        if (result == 0) {
                            RemarkView.this.responseFormdata = responseFormdata;
                            // The dialog is the one shared by FormDataUtil, so it is filled,
                            // tagged with source "ppt", then shown.
                            FormDataUtil.getInstance(mContext).tkLiveWjDialog.showRemarkFormata(responseFormdata);
                            FormDataUtil.getInstance(mContext).tkLiveWjDialog.setSource("ppt");
                            FormDataUtil.getInstance(mContext).tkLiveWjDialog.show();
                            try {
                                JSONObject jsb = new JSONObject();
                                jsb.put("formid", formId);
                                jsb.put("isFromPpt", true);
                                // Requires a current file document on the whiteboard; page and
                                // file id come from it.
                                jsb.put("currpage", WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage());
                                jsb.put("fileId", WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid());
                                // Sent to "__allSuperUsers", tied to "ClassBegin".
                                TKRoomManager.getInstance().pubMsg("ArousalQuestionnaire", "ArousalQuestionnaire", "__allSuperUsers", jsb.toString(), true, "ClassBegin", null);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else if (result == 5901) {
                            TKToast.customToast(mContext, mContext.getString(R.string.tk_associate_error));
                        }
                    }
                }, formId);
            }
        });

        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Acts only when the reported visibility equals 8, and only if the shared dialog
                // is showing.
                if (visibility == 8) {
                    if (FormDataUtil.getInstance(mContext).tkLiveWjDialog != null && FormDataUtil.getInstance(mContext).tkLiveWjDialog.isShowing()) {
                        if (responseFormdata != null) {
                            // When the stored form's data status is "1" or "3", the form is set to
                            // "2" with "end" before the dialog closes; any other status just
                            // dismisses it.
                            if (responseFormdata.optJSONObject("data").optString("status").equals("1") || responseFormdata.optJSONObject("data").optString("status").equals("3")) {
                                if (FormDataUtil.getInstance(mContext).tkLiveWjDialog.isShowing()) {
                                    FormDataUtil.getInstance(mContext).tkLiveWjDialog.modifyFormStatus("2", "end");
                                }
                            }
                        }
                        FormDataUtil.getInstance(mContext).tkLiveWjDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Pins the panel to the bottom centre, 40 scaled units up. Needs RelativeLayout params, so
     * call it after the panel is added to its parent.
     */
    public void setDefaultLayout() {
        RelativeLayout.LayoutParams paramsf = (RelativeLayout.LayoutParams) getLayoutParams();
        paramsf.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsf.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsf.bottomMargin = ScreenScale.getScaleValueByWidth(getContext(), 20 * 2);
        setLayoutParams(paramsf);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final ViewGroup viewGroup = (ViewGroup) getParent();
        // Runs only when the parent's bounds differ from those cached last time, including the
        // first layout when the cache is all zero.
        if (left != viewGroup.getLeft() || top != viewGroup.getTop() || right != viewGroup.getRight() || bottom != viewGroup.getBottom()) {
            // Posted so the margins change after this layout pass ends. Before any drag the
            // fractions are 0, so zero margins are written and the alignment rules stay.
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                    // Example: parent 1200 wide, panel 200, ratioW 0.5 gives leftMargin (1200 -
                    // 200) * 0.5 = 500.
                    lp.leftMargin = (int) ((viewGroup.getRight() - viewGroup.getLeft() - RemarkView.this.width) * ratioW);
                    lp.topMargin = (int) ((viewGroup.getBottom() - viewGroup.getTop() - RemarkView.this.height) * ratioH);
                    setLayoutParams(lp);
                }
            });
        }
        // Cached after the check, so the next pass compares against these bounds.
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Parent is read on each event, and setLayoutParams(int, int) relies on it being set here.
        parentView = (ViewGroup) getParent();
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous event. Example: down at x 300, move to 320, left 100
                // gives l = 120, and 320 becomes the new base.
                int dx = rawX - tempRawX;
                int dy = rawY - tempRawY;
                int curX = getLeft();
                int curY = getTop();
                int l = curX + dx;
                int t = curY + dy;
                tempRawX = rawX;
                tempRawY = rawY;

                // Clamps l and t to at least margin, then pulls them back so the far edge stays
                // margin inside the parent.
                if (l > margin) {
                } else {
                    l = margin;
                }
                if (t > margin) {
                } else {
                    t = margin;
                }
                if ((l + getWidth()) >= (parentWidth - margin)) {
                    l = parentWidth - getWidth() - margin;
                }
                if ((t + getHeight()) >= (parentHeight - margin)) {
                    t = parentHeight - getHeight() - margin;
                }

                // When the parent is smaller than the panel plus both margins, the far-edge clamp
                // goes negative, so 0 wins.
                if (l < 0) {
                    l = 0;
                }

                if (t < 0) {
                    t = 0;
                }
                // Private overload taking a position, not the framework setter.
                setLayoutParams(l, t);
        }
        // Consumes every event, so this view keeps receiving the move events of a drag.
        return true;
    }

    /**
     * Stores the new position as a fraction of free space so onLayout can rescale it for a resized
     * parent.
     */
    private void setLayoutParams(int left, int top) {
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Example: parent 1000 wide, panel 200, left 400 gives ratioW 400 / 800 = 0.5.
        float ratioW = (float) left / (parentView.getRight() - parentView.getLeft() - width);
        float ratioH = (float) top / (parentView.getBottom() - parentView.getTop() - height);
        this.ratioW = ratioW;
        this.ratioH = ratioH;
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Drops the rules from setDefaultLayout so the margins place the panel from the top-left.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(left, top, 0, 0);
        setLayoutParams(layoutParams);
    }
}
