/*
 * Lets the user drag this text view inside a RelativeLayout parent and keeps its relative spot
 * when the parent's bounds change. Each move is clamped inside the parent less a margin, applied
 * as left and top margins, and stored as fractions of the parent's free space; onLayout reads
 * those fractions back to rescale the margins.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;

public class AdaptiveLocationTextView extends AppCompatTextView {
    /**
     * Parent edges from the last layout, and the view's measured size at the most recent drag,
     * used by onLayout's free-space sums.
     */
    int left, right, top, bottom, width, height;
    /**
     * Left and top margins as fractions of free space: left 400, parent 1000 wide, view 200 gives
     * 400 / 800 = 0.5.
     */
    float ratioW, ratioH;
    private int margin;

    public AdaptiveLocationTextView(Context context) {
        this(context, null);
    }

    public AdaptiveLocationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveLocationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        margin = ScreenScale.getScaleValueByWidth(context,Tools.isPad()?5:4);
    }


    /**
     * Restores bottom-centered placement 40 scaled units above the parent's bottom; the view must
     * already have RelativeLayout params.
     */
    public void setDefaultLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 紧贴在底部
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = ScreenScale.getScaleValueByWidth(getContext(),40);
        this.setLayoutParams(layoutParams);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final ViewGroup viewGroup = (ViewGroup) getParent();
        // Only a change in the parent's edges triggers rescaling; before any drag both ratios are
        // zero, so the posted update sets both margins to 0.
        if (left != viewGroup.getLeft()
                || top != viewGroup.getTop()
                || right != viewGroup.getRight()
                || bottom != viewGroup.getBottom()) {
            // Posting defers the layout change until after the current layout pass instead of
            // requesting it from inside onLayout.
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    // With ratioW 0.5 and a parent widened to 1200, the left margin becomes (1200
                    // - 200) * 0.5 = 500.
                    layoutParams.leftMargin = (int) ((viewGroup.getRight() - viewGroup.getLeft() - width) * ratioW);
                    layoutParams.topMargin = (int) ((viewGroup.getBottom() - viewGroup.getTop() - height) * ratioH);
                    setLayoutParams(layoutParams);
                }
            });
        }
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();
    }

    private ViewGroup parentView;
    private RelativeLayout.LayoutParams layoutParams;
    private int tempRawX = 0;
    private int tempRawY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        parentView = (ViewGroup) getParent();
        int parentW = parentView.getWidth();// 获得父布局的宽度
        int parentH = parentView.getHeight();// 获得父布局的高度
        int action_type = event.getAction();
        int ev_x = (int) event.getRawX();
        int ev_y = (int) event.getRawY();

        switch (action_type & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 当手指移动时，根据手指移动的坐标值设置组件放置的位置
                int dx = ev_x - tempRawX;
                int dy = ev_y - tempRawY;
                int l = getLeft() + dx;
                int t = getTop() + dy;
                // The reference point moves with every event, so each move adds only the distance
                // since the previous one.
                tempRawX = ev_x;
                tempRawY = ev_y;
                if (l <= margin) {// 限制View只能在父布局范围内移动,不能移出边界
                    l = margin;
                }
                if (t <= margin) {// 限制View只能在父布局范围内移动,不能移出边界
                    t = margin;
                }
                // With parent 1000, view 200 and margin 4, l = 900 meets 1100 >= 996, so l becomes
                // 1000 - 200 - 4 = 796.
                if (l + getWidth() >= parentW - margin) {// 不能移出边界
                    l = parentW - getWidth() - margin;
                }
                if (t + getHeight() >= parentH - margin) {// 不能移出边界
                    t = parentH - getHeight() - margin;
                }
                if (l < 0) l = 0;
                if (t < 0) t = 0;
                setLayoutParams(l, t);
                break;
            default:
                break;
        }
        // Returning true consumes every event so ACTION_MOVE keeps arriving after ACTION_DOWN.
        return true;
    }


    private void setLayoutParams(int l, int t) {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        ratioW = l / (float) (parentView.getRight() - parentView.getLeft() - width);
        ratioH = t / (float) (parentView.getBottom() - parentView.getTop() - height);
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 移除紧贴底部和水平居中的规则，改用边距定位
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(l, t, 0, 0);// 通过leftMargin和topMargin设置位置
        setLayoutParams(layoutParams);
    }

}
