/*
 * A RelativeLayout that decides, for each touch event, whether the touch goes to its children or
 * to the touch listener registered on it. The choice depends on the zoom scale, the pointer count,
 * the select/draw mode, and whether the touch lies over the tools or page views. When the current
 * document is an H5 test document, all events fall back to the default RelativeLayout handling.
 * While zoomed in (scale > 1), each down/up pair is timed and measured, so a short tap still
 * reaches the children while drags go to the listener.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.TKLog;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;

public class TouchEventRelativeLayout extends RelativeLayout {

    private float downX = 0;
    private float downY = 0;
    private long downTime = 0;
    /**
     * Set by isClick on ACTION_UP in dispatchTouchEvent, then read and reset in
     * onInterceptTouchEvent during the same event's dispatch.
     */
    private boolean isSingleClick = false;

    private float scale;
    private boolean isDefault;
    private boolean isCanCanvas;
    private ToolsView tools;
    private PagesViewTemp page;

    public TouchEventRelativeLayout(Context context) {
        super(context);

    }

    public TouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    /**
     * Kept so the intercept path can call the listener directly with events headed for the
     * children.
     */
    private OnTouchListener l;

    private View paintView;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        TKLog.i("" + (!Tools.isInView(event, tools) && !Tools.isInView(event, page) && (!isDefault && isCanCanvas ||
                !(this.scale > 1) && event.getPointerCount() != 2)));
        if (WhiteBoardManager.getInstance().getCurrentFileDoc() != null && WhiteBoardManager.getInstance().getCurrentFileDoc().isTestH5Document()) {
            return super.onInterceptTouchEvent(event);
        } else if (!Tools.isInView(event, tools) && !Tools.isInView(event, page) && (isDefault || !isCanCanvas)
                && (this.scale > 1 || event.getPointerCount() == 2)) {
                // 放大状态下的单击抬起交给子控件处理
                if (this.scale > 1 && event.getAction()== MotionEvent.ACTION_UP){
                    // A zoomed tap release was just marked as a click by dispatchTouchEvent.
                    // Clearing the flag and deferring to super lets the child receive the release.
                    if (isSingleClick) {
                        isSingleClick = false;
                        return super.onInterceptTouchEvent(event);
                    }
                }
            // The listener sees the event, and returning false leaves interception off, so
            // children still receive the stream as well.
            if (l != null) {
                l.onTouch(this, event);
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TKLog.i(""+ (!Tools.isInView(ev, tools) && !Tools.isInView(ev, page) && (isDefault || !isCanCanvas)
                && (this.scale > 1 || ev.getPointerCount() == 2)));
        if (WhiteBoardManager.getInstance().getCurrentFileDoc()!=null && WhiteBoardManager.getInstance().getCurrentFileDoc().isTestH5Document()) {
            return super.dispatchTouchEvent(ev);
        } else if (!Tools.isInView(ev, tools)&& !Tools.isInView(ev, page) && (isDefault || !isCanCanvas)
                && (this.scale > 1 || ev.getPointerCount() == 2)) {
            // An unzoomed two-finger gesture goes only to the listener and is consumed here, so
            // children never see it.
            if (!(this.scale > 1)) {
                onInterceptTouchEvent(ev);
                return true;
            } else if (this.scale > 1) {
                switch (ev.getAction()) {
                    // The down event is only recorded here, and after the break it is still
                    // dispatched normally at the end of the method. MOVE likewise goes to the
                    // listener and then on to the children.
                    case MotionEvent.ACTION_DOWN: {
                        this.downTime = System.currentTimeMillis();
                        this.downX = ev.getRawX();
                        this.downY = ev.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        onInterceptTouchEvent(ev);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        long upTime = System.currentTimeMillis();
                        float upX = ev.getRawX();
                        float upY = ev.getRawY();
                        isClick(downTime, upTime, downX, downY, upX, upY);
                        // A tap is dispatched normally. Any other release goes to the listener and
                        // is consumed, so children never see it.
                        if (isSingleClick) {
                            return super.dispatchTouchEvent(ev);
                        }
                        onInterceptTouchEvent(ev);
                        return true;

                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses raw screen coordinates with limits of 200 ms and under 10 px per axis. For example, 150
     * ms with dx 4 and dy 12 is not a click because of the y distance.
     */
    public void isClick(long downTime, long upTime, float downX, float downY, float upX, float upY) {
        float x = Math.abs(upX - downX);
        float y = Math.abs(upY - downY);
        isSingleClick = (((upTime - downTime) <= 200) && (x < 10) && (y < 10));

    }


    /**
     * A student or auditor without draw permission is kept in default mode even when false is
     * passed.
     */
    public void setSelectedDefault(boolean isDefault) {

        this.isDefault = isDefault;
        if (isDefault) return;
        if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) && !TKUserUtil.mySelf().isCanDraw()) {
            this.isDefault = true;
        }
    }

    public void setIsCanCanvas(boolean isCanCanvas) {
        this.isCanCanvas = isCanCanvas;
    }


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        this.l = l;
    }

    /**
     * Any value above 1 counts as zoomed for the touch routing above.
     */
    public void setItemScale(float f) {
        scale = f;
    }

    public void setPaintView(View paintView) {
        this.paintView = paintView;
    }

    public void setPageTools(PagesViewTemp pageAllView, ToolsView toolsView) {
        this.page = pageAllView;
        this.tools = toolsView;
    }

}
