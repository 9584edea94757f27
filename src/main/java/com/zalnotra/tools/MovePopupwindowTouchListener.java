package com.zalnotra.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Drags a pop-up with the finger, inside the area of the view given with setView; reports the
 * pop-up's new left/top on the screen to the move listener, and a tap to the click listener.
 */
public class MovePopupwindowTouchListener implements View.OnTouchListener {

    public interface onMoveListener {
        void onMove(int x, int y);
    }

    public interface onClickListener {
        void onClick();
    }

    private PopupWindow popupWindow;
    private Context context;
    private View areaView;
    private onMoveListener moveListener;
    private onClickListener clickListener;
    private int type;

    private float downRawX, downRawY;
    private int downLeft, downTop, downX, downY;
    private boolean moved;

    public MovePopupwindowTouchListener(PopupWindow popupWindow, Context context) {
        setPopupWindow(popupWindow, context);
    }

    public void setPopupWindow(PopupWindow popupWindow, Context context) {
        this.popupWindow = popupWindow;
        this.context = context;
    }

    /** The view whose area on the screen the pop-up stays in. */
    public void setView(View view) {
        this.areaView = view;
    }

    /** The kind of pop-up (1 answer card and network panel, 6 grouping); dragging is the same for all. */
    public void setType(int type) {
        this.type = type;
    }

    public void setOnMoveListener(onMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnClickListener(onClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View content = popupWindow.getContentView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                downLeft = location[0];
                downTop = location[1];
                // Offsets of the window in the frame of the gravity it was shown with.
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
                downX = lp == null ? downLeft : lp.x;
                downY = lp == null ? downTop : lp.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    return true;
                }
                moved = true;
                int left = downLeft + dx;
                int top = downTop + dy;
                if (areaView != null) {
                    int[] area = new int[2];
                    areaView.getLocationOnScreen(area);
                    left = Math.max(area[0], Math.min(left, area[0] + areaView.getWidth() - content.getWidth()));
                    top = Math.max(area[1], Math.min(top, area[1] + areaView.getHeight() - content.getHeight()));
                }
                popupWindow.update(downX + left - downLeft, downY + top - downTop, -1, -1);
                if (moveListener != null) {
                    moveListener.onMove(left, top);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && clickListener != null) {
                    clickListener.onClick();
                }
                return true;
            default:
                return false;
        }
    }
}
