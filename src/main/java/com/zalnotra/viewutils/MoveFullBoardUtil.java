/*
 * Lets a single view be dragged inside a container whose size is given through setWH, by rewriting
 * its RelativeLayout margins. setViewOnTouchListener installs the drag handler, and clean puts the
 * view back at the parent's bottom-right corner. The instance is shared, and resetInstance drops
 * it so the next getInstance builds a new one.
 */
package com.zalnotra.viewutils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MoveFullBoardUtil {

    private static volatile MoveFullBoardUtil instance = null;

    private View view;

    private int containerWidth = 0;
    private int containerHeight = 0;

    private RelativeLayout.LayoutParams viewParams = null;

    /**
     * Throws if an instance already exists, leaving getInstance as the only source.
     */
    private MoveFullBoardUtil() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static MoveFullBoardUtil getInstance() {
        if (instance == null) {
            synchronized (MoveFullBoardUtil.class) {
                if (instance == null) {
                    instance = new MoveFullBoardUtil();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * Dragging stays disabled while either size is 0.
     */
    public void setWH(int vWidth, int vHeight) {
        containerHeight = vHeight;
        containerWidth = vWidth;
    }

    public void setViewOnTouchListener(View view) {
        this.view = view;
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                // Per-view drag state: the touch offset inside the view and the view's size, all
                // captured on ACTION_DOWN.
                private float eventX, eventY;
                int videoHeight = 0;
                int videoWidth = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (containerWidth != 0 && containerHeight != 0) {
                        if ((event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
                            eventX = event.getX();
                            eventY = event.getY();
                            videoHeight = v.getMeasuredHeight();
                            videoWidth = v.getMeasuredWidth();
                            // Returning true on down is what makes the view receive the following
                            // move events.
                            return true;
                        } else if ((event.getActionMasked()) == MotionEvent.ACTION_MOVE) {
                            // A move is applied only if the whole view stays within 0..container
                            // on both axes. For example, with a container 1000 wide, a view 300
                            // wide and a press at x=50, rawX 800 gives left 750, and 750+300 >
                            // 1000, so that move is ignored.
                            if (event.getRawX() - eventX >= 0 && event.getRawX() - eventX + videoWidth <= containerWidth
                                    && event.getRawY() - eventY >= 0 && event.getRawY() - eventY + videoHeight <= containerHeight) {
                                // One LayoutParams object is kept and reused on every move. Its
                                // size and margins are rewritten each time, and right/bottom
                                // margins are zeroed so only left/top place the view.
                                if (null == viewParams) {
                                    viewParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                                }
                                viewParams.width = videoWidth;
                                viewParams.height = videoHeight;
                                viewParams.rightMargin = 0;
                                viewParams.bottomMargin = 0;
                                viewParams.leftMargin = (int) (event.getRawX() - eventX);
                                viewParams.topMargin = (int) (event.getRawY() - eventY);
                                v.setLayoutParams(viewParams);
                            }
                            return false;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * New params are built here, so the alignment rules replace the drag margins. viewParams is
     * not touched, so the next drag reuses it.
     */
    public void clean() {
        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//与父容器右侧对齐
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//与父容器底部对齐

            view.setLayoutParams(params);
        }
    }
}
