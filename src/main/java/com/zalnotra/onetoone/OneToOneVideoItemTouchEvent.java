/*
 * Drags and pinch-zooms the two video tiles of the one-to-one class screen, and the teacher's
 * device shares each tile's position and size with the room. touchMove and eventProcess both call
 * setOnTouchListener on the same videoItem.parent, so whichever runs later is the listener that
 * stays. The touchMove path moves a tile by margins and, when the drag ends, setCancle snaps it to
 * the nearest corner of the surface area. The eventProcess path needs a 200 ms hold before a drag,
 * clamps the tile by mLayoutState, and on release publishes fractional positions
 * ("videoDraghandle") and a scale ("VideoChangeSize"). doMoveLayoutWithRemote turns received
 * fractions back into pixel margins, and the static mode field ties these gestures together.
 */
package com.zalnotra.onetoone;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmeno.Constant;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItem;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so mode, the parent size fields and the pinch lengths are shared by all
 * tiles and by both kinds of listener.
 */
public class OneToOneVideoItemTouchEvent {

    /**
     * Gesture states for mode: NONE means no gesture, DRAG means one finger is moving the tile,
     * and ZOOM means a two-finger pinch is resizing it.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * This is one value for the whole process. setCanMovieStatus reads it when its delay runs, and
     * the touchMove listener uses it to keep taking moves after the finger leaves rlVideoRoot.
     */
    private static int mode = NONE;
    /**
     * Written by touchMove from the activity's surface size and read by setCancle to split the
     * area into quadrants, so setCancle uses whatever size the last touchMove call stored.
     */
    private static int parentWidth;
    private static int parentheight;
    /**
     * afterLenght and beforeLenght hold the current and previous Tools.spacing values during a
     * pinch; their ratio gives the scale for each step.
     */
    private static float afterLenght;
    private static float beforeLenght;
    //和移动到里面按钮有冲突的5个规则 ，当执行移动对整个videoitem添加规则的时候应该把这些移除掉。
    public static int[] mRemoveRules = {
            RelativeLayout.ALIGN_PARENT_LEFT,
            RelativeLayout.ALIGN_PARENT_TOP,
            RelativeLayout.CENTER_IN_PARENT,
            RelativeLayout.ALIGN_PARENT_RIGHT,
            RelativeLayout.ALIGN_PARENT_BOTTOM
    };


    /**
     * Installs a listener that drags a tile freely with margins and snaps it to a corner on
     * release. isRemoteDraging picks item; otherwise tchVideoItem is used.
     */
    public static void touchMove(boolean isRemoteDraging, VideoItem item, VideoItem tchVideoItem, final OneToOneActivity activity, RoomUser roomUser, final int heightStatusBar) {
        // These two values are copied into the static fields, so setCancle uses the surface size
        // as it was when this method was called.
        parentWidth = activity.surfaceVideoWidth;
        parentheight = activity.surfaceVideoHeight;
        if (!isRemoteDraging) {
            item = tchVideoItem;
        }
        final VideoItem videoItem = item;

        // The listener captures videoItem and activity; it does not read parentWidth or
        // parentheight directly.
        videoItem.parent.setOnTouchListener(new View.OnTouchListener() {
            private float eventX;
            private float eventY;
            float evenRawX;
            float eventRawY;
            boolean isClick = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging is only handled in layout states other than 0, 1 and 3; in those three
                // states the event falls through to the view.
                if (activity.mLayoutState == 0 || activity.mLayoutState == 1 || activity.mLayoutState == 3) {
                    return false;
                } else {
                    // If neither retract icon nor the close icon is visible, the listener does not
                    // handle the touch.
                    if (videoItem.ivLRetract.getVisibility() != View.VISIBLE && videoItem.ivRRetract.getVisibility() != View.VISIBLE && videoItem.img_close.getVisibility() != View.VISIBLE) {
                        return false;
                    }

                    //点击的是否是视频本身
                    if (Tools.isInView(event, videoItem.rlVideoRoot) || mode == DRAG) {

                        // A closed tile ignores drags even when mode is already DRAG.
                        if (videoItem.isClose) {
                            return false;
                        }
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                isClick = true;
                                mode = DRAG;
                                // getX/getY are the finger's offset inside the tile, and raw
                                // values are screen positions. rawX minus eventX is the screen x
                                // the tile's left edge should follow.
                                eventX = event.getX();
                                eventY = event.getY();
                                evenRawX = event.getRawX();
                                eventRawY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // This is a tap test on local coordinates with a 15 px tolerance.
                                // Anything else, including a cancel, goes to setCancle, which
                                // snaps the tile and resets mode.
                                if (isClick && Math.abs(event.getX() - eventX) < 15 && Math.abs(event.getY() - eventY) < 15) {
                                    v.performClick();
                                } else {
                                    setCancle(videoItem, activity);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (mode == DRAG) {
                                    // One raw pixel of travel is enough to turn the gesture into a
                                    // drag.
                                    if (Math.abs(event.getRawY() - eventRawY) >= 1 || Math.abs(event.getRawX() - evenRawX) >= 1) {
                                        isClick = false;
                                    }
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoItem.parent.getLayoutParams();
                                    OnetoManyLayoutUtil.removeRules(lp);
                                    // The new top is the screen y minus the finger offset minus
                                    // the toolbar height, floored at 0. If it would pass the
                                    // bottom limit (the difference between tile and parent
                                    // height), the listener returns without applying any margin,
                                    // so the horizontal part of that move is dropped too.
                                    if ((int) (event.getRawY() - eventY - Constant.toolBarHeight) < 0) {
                                        lp.topMargin = 0;
                                    } else if ((int) (event.getRawY() - eventY - Constant.toolBarHeight) >= Math.abs(videoItem.parent.getMeasuredHeight() - parentheight)) {
                                        return true;
                                    } else {
                                        lp.topMargin = (int) (event.getRawY() - eventY - Constant.toolBarHeight);
                                    }
                                    // The horizontal offset is the status bar height plus two
                                    // allMargins. When the left retract icon is INVISIBLE, the
                                    // left margin may go 20 scaled px negative. For example, with
                                    // 20 px resolved, a drag past the left edge sets leftMargin to
                                    // -20. Past the right limit, the move is ignored.
                                    if ((int) (event.getRawX() - eventX) < heightStatusBar + TKBaseActivity.allMargin * 2 - (videoItem.ivLRetract.getVisibility() == View.INVISIBLE ? ScreenScale.getScaleValueByWidth(activity, 20) : 0)) {
                                        lp.leftMargin = -(videoItem.ivLRetract.getVisibility() == View.INVISIBLE ? ScreenScale.getScaleValueByWidth(activity, 20) : 0);
                                    } else if ((int) (event.getRawX() - eventX) >= Math.abs(videoItem.parent.getMeasuredWidth() - parentWidth) + heightStatusBar + TKBaseActivity.allMargin * 2) {
                                        return true;
                                    } else {
                                        lp.leftMargin = (int) (event.getRawX() - eventX) - heightStatusBar - TKBaseActivity.allMargin * 2;
                                    }
                                    videoItem.setParentLayoutParams(lp);
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }


            }
        });
    }

    /**
     * Ends a touchMove drag by snapping the tile to the quadrant that holds its center. It only
     * does this while mode is DRAG, but it always leaves mode as NONE.
     */
    public static void setCancle(VideoItem videoItem, Activity activity) {
        if (mode == DRAG) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoItem.parent
                    .getLayoutParams();
            OnetoManyLayoutUtil.removeRules(lp);
            int xMargin = lp.leftMargin;
            int yMargin = lp.topMargin;
            // The center is the margin plus half the layout-param size. For example, leftMargin
            // 50, width 100, topMargin 200, height 80 give (100, 240); with a 400 x 300 area that
            // is the left-bottom quadrant.
            int xLoc = xMargin + lp.width / 2;
            int yloc = yMargin + lp.height / 2;
            // The margins are cleared so that the ALIGN_PARENT rules alone place the tile against
            // the chosen corner.
            lp.setMargins(0, 0, 0, 0);
            lp.setMarginStart(0);
            // Only the right retract icon's left margin is changed. It is set for left-side
            // corners and left as it was for right-side corners.
            RelativeLayout.LayoutParams lp_btn = (RelativeLayout.LayoutParams) videoItem.ivRRetract
                    .getLayoutParams();
            // The comparisons are strict. A center exactly on the vertical midline, or on the
            // horizontal midline while in the left half, matches none of the first three branches
            // and ends in the top-right else branch.
            if (xLoc < parentWidth / 2 && yloc < parentheight / 2) {
                videoItem.ivLRetract.setVisibility(View.GONE);
                videoItem.ivRRetract.setVisibility(View.INVISIBLE);
                lp_btn.leftMargin = TKBaseActivity.allMargin;
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (xLoc < parentWidth / 2 && yloc > parentheight / 2) {
                videoItem.ivLRetract.setVisibility(View.GONE);
                videoItem.ivRRetract.setVisibility(View.INVISIBLE);
                lp_btn.leftMargin = TKBaseActivity.allMargin;
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (xLoc > parentWidth / 2 && yloc > parentheight / 2) {
                videoItem.ivLRetract.setVisibility(View.INVISIBLE);
                videoItem.ivRRetract.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                videoItem.ivLRetract.setVisibility(View.INVISIBLE);
                videoItem.ivRRetract.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            videoItem.ivRRetract.setLayoutParams(lp_btn);
            videoItem.setParentLayoutParams(lp);
        }
        mode = NONE;
    }

    /**
     * Installs the class-time listener: hold-to-drag, two-finger zoom, per-layout clamping, and,
     * for the teacher, sending position and scale on release.
     */
    public static void eventProcess(final VideoItem videoItem, final OneToOneActivity oneToOneActivity) {
        // parentView is the container used for all bounds checks; its width and height are read
        // during each event, not stored.
        final ViewGroup parentView = (ViewGroup) videoItem.parent.getParent();
        int heightStatusBar = 0;

        if (OneToOneActivity.isHaiping) {
            heightStatusBar = ScreenScale.getStatusBarHeight(oneToOneActivity);
        }

        // The RoomUser is looked up once, when the listener is installed. It may be null, and the
        // release code checks for that before changing its publish state.
        final RoomUser roomUser = TKRoomManager.getInstance().getUser(videoItem.peerid);
        // 按下时监听返回 false（等 200ms 才能拖动），视频自己要接住这次触摸，后面的移动才会到这里
        videoItem.parent.setClickable(true);
        videoItem.parent.setOnTouchListener(new View.OnTouchListener() {
            private float eventX;
            private float eventY;
            private float evenRawX;
            private float eventRawY;
            boolean isClick = true;
            // 移除事件
            private Runnable runnable;
            int videoH = 0;
            int videoW = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Nothing is handled before class begins, or in layout states 2 and 3.
                if (!RoomSession.isClassBegin) {
                    return false;
                }

                if (oneToOneActivity.mLayoutState == 2 || oneToOneActivity.mLayoutState == 3) {
                    return false;
                }

                // A student, auditor, patrol or parent cannot touch a tile that is still in its
                // default state. The teacher is never stopped by this check.
                if (!TKUserUtil.mySelf_isTeacher()) {
                    if (isStudentMyself() || TKUserUtil.mySelf_isPatrolAndParent()) {
                        if (videoItem.videoState == VideoState.defult) {
                            return false;
                        }
                    }
                }

                float rawX = event.getRawX();
                float rawY = event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoItem.parent
                                .getLayoutParams();
                        // The anchoring rules are removed at touch-down so that margin-based
                        // placement can take over once a move starts.
                        removeRules(lp);
                        mode = DRAG;
                        isClick = true;
                        evenRawX = event.getRawX();
                        eventRawY = event.getRawY();
                        eventX = event.getX();
                        eventY = event.getY();
                        // videoH and videoW record the layout-param size at touch-down.
                        videoH = videoItem.parent.getLayoutParams().height;
                        videoW = videoItem.parent.getLayoutParams().width;

                        // The teacher and the roles allowed past the earlier check schedule
                        // canMove after 200 ms and return false. The view itself then takes the
                        // press as clickable, so the later moves still arrive here. Any other role
                        // only goes on if canMove is already set.
                        if (TKUserUtil.mySelf_isTeacher()) {
                            runnable = setCanMovieStatus(videoItem, 200L);
                            return false;
                        }

                        if (isStudentMyself() || TKUserUtil.mySelf_isPatrolAndParent()) {
                            if (videoItem.videoState != VideoState.defult) {
                                runnable = setCanMovieStatus(videoItem, 200L);
                                return false;
                            }
                        }
                        if (!videoItem.canMove) {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger starts a zoom only when isCanZoom finds the tile clear
                        // of the surfaceVideoWidth strip. Otherwise mode stays DRAG.
                        if (isCanZoom(oneToOneActivity, videoItem, parentView.getWidth())) {
                            mode = ZOOM;
                            beforeLenght = Tools.spacing(event);
                        }


                        break;
                    case MotionEvent.ACTION_UP:
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        // The pending 200 ms runnable is cancelled so that canMove cannot be
                        // granted after the finger has lifted.
                        videoItem.view_choose_selected.removeCallbacks(runnable);

                        // This is a tap test on raw screen coordinates with a 15 px tolerance. A
                        // tap fully resets the gesture and performs a click instead of finishing a
                        // drag.
                        if (isClick && Math.abs(rawY - eventRawY) < 15 && Math.abs(rawX - evenRawX) < 15) {
                            videoItem.view_choose_selected.setVisibility(View.GONE);
                            mode = NONE;
                            isClick = true;
                            videoItem.canMove = false;
                            v.performClick();
                            return true;
                        }

                        if (mode == DRAG) {
                            videoItem.view_choose_selected.setVisibility(View.GONE);
                            // If the finger moved before the 200 ms hold finished, canMove is
                            // still false. The tile was never moved, so nothing is sent.
                            if (!videoItem.canMove) {
                                mode = NONE;
                                isClick = true;
                                return true;
                            }
                            videoItem.canMove = false;
                            // checkAndDoReset can send the tile back through resetVideoMove. Its
                            // result decides between the reset message and the move message below.
                            boolean isReset = checkAndDoReset(oneToOneActivity, videoItem, parentView.getWidth());
                            if (TKUserUtil.mySelf_isTeacher()) {
                                // On the first real move that is not reset, the user's
                                // publishstate is changed from 2 to 3 or from 4 to 1. Other states
                                // are left as they are.
                                if (videoItem.isFirstMove && !isReset) {
                                    videoItem.isFirstMove = false;
                                    if (roomUser != null) {

                                        if (roomUser.getPublishState() == 2) {
                                            TKRoomManager.getInstance().changeUserProperty(
                                                    roomUser.getPeerId(),
                                                    RoomPubMsgToIdUtil.getInstance().getToAll(),
                                                    "publishstate", 3);

                                        } else if (roomUser.getPublishState() == 4) {
                                            TKRoomManager.getInstance().changeUserProperty(
                                                    roomUser.getPeerId(),
                                                    RoomPubMsgToIdUtil.getInstance().getToAll(),
                                                    "publishstate", 1);
                                        }
                                    }
                                }
                                // After a reset, isFirstMove is set again so that the next
                                // successful drag repeats the publishstate change.
                                if (isReset) {
                                    videoItem.isFirstMove = true;
                                    sendVideoMoveResetSignalling(videoItem.peerid);
                                } else {
                                    videoItem.videoState = VideoState.Move;
                                    sendVideoMoveSignalling(oneToOneActivity, videoItem, true);
                                }
                            }

                        } else if (mode == ZOOM) {
                            // The teacher's scale and move messages are sent 500 ms after release,
                            // in that order, so the width and position they read are the tile's
                            // values at that later time.
                            final RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) videoItem.parent.getLayoutParams();
                            if (TKUserUtil.mySelf_isTeacher()) {
                                new CountDownTimer(500, 500) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        videoItem.videoState = VideoState.Move;
                                        sendVideoScaleSignalling(oneToOneActivity, videoItem, true);

                                        sendVideoMoveSignalling(oneToOneActivity, videoItem, true);
                                    }
                                }.start();
                            }
                            videoItem.canMove = false;
                        }

                        // Common end of every release that was not a tap: hide the selection frame
                        // and clear mode, isClick and canMove.
                        videoItem.view_choose_selected.setVisibility(View.GONE);
                        mode = NONE;
                        isClick = true;
                        videoItem.canMove = false;
                        break;
                    // A cancelled gesture only clears state and the pending runnable. It sends
                    // nothing and leaves the tile where it is.
                    case MotionEvent.ACTION_CANCEL:
                        mode = NONE;
                        videoItem.view_choose_selected.removeCallbacks(runnable);
                        videoItem.view_choose_selected.setVisibility(View.GONE);
                        videoItem.canMove = false;
                        if (TKUserUtil.mySelf_isTeacher() || (isStudentMyself() || TKUserUtil.mySelf_isPatrolAndParent())
                                && videoItem.videoState == VideoState.Move) {
                            videoItem.view_choose_selected.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (mode == DRAG) {
                            // 判断手指移动的时候，当前触摸的位置相对于按下的位置，相距不小于5个像素的，
                            // 就视为非点击事件了。防止有些手机会有抖动，导致一按下，都还没移动，就判断为移动了。
                            if (!videoItem.canMove) {
                                // Before canMove is granted, moves only mark the gesture as a
                                // non-tap; the tile stays still.
                                if (Math.abs(event.getRawY() - eventRawY) >= 5
                                        || Math.abs(event.getRawX() - evenRawX) >= 5) {
                                    isClick = false;
                                }
                                return true;
                            }
                            // The first granted move turns the tile into a floating one. It is
                            // resized to printWidth and an aspect-matched height; for example, 320
                            // wide with a 3:4 hid_ratio:wid_ratio gives 240. A placeholder is
                            // shown for its role.
                            if (videoItem.videoState != VideoState.Move) {
                                videoItem.videoState = VideoState.Move;
                                setVideoItemSize(videoItem, oneToOneActivity.printWidth, oneToOneActivity.printWidth * oneToOneActivity.hid_ratio / oneToOneActivity.wid_ratio);
                                oneToOneActivity.showOrHideMovePlaceholder(videoItem.role, true);
                            }
                            isClick = false;
                            // The move is incremental. Each event adds the raw change since the
                            // previous event to the tile's laid-out left and top, then stores the
                            // current raw point as the new reference.
                            int disX = (int) (rawX - evenRawX);
                            int disY = (int) (rawY - eventRawY);
                            int moveL = videoItem.parent.getLeft();
                            int moveT = videoItem.parent.getTop();
                            int endLeft = moveL + disX;
                            int endTop = moveT + disY;

                            evenRawX = rawX;
                            eventRawY = rawY;

                            // The tile is clamped to the container: left and top are floored at 0,
                            // and left is capped so that the tile's right edge stays inside
                            // parentView's width.
                            if (endLeft <= 0) {
                                endLeft = 0;
                            }

                            if (endTop <= 0) {
                                endTop = 0;
                            }

                            /**
                             * 当前左侧或右侧超出边线区域，需修正
                             */
                            if (endLeft >= parentView.getWidth() - videoItem.parent.getLayoutParams().width) {
                                endLeft = parentView.getWidth() - videoItem.parent.getLayoutParams().width;
                            }

                            // Roles other than teacher are kept out of the surface strip. In state
                            // 0 the strip is on the right: with a 1000-wide container, a 300-wide
                            // tile and a 200-wide strip, left is capped at 500. In state 1 the
                            // strip is on the left, and in state 5 the band is at the top.
                            if (!TKUserUtil.mySelf_isTeacher()) {
                                if (oneToOneActivity.mLayoutState == 0) {
                                    if (endLeft > parentView.getWidth() - videoItem.parent.getLayoutParams().width - oneToOneActivity.surfaceVideoWidth) {
                                        endLeft = parentView.getWidth() - videoItem.parent.getLayoutParams().width - oneToOneActivity.surfaceVideoWidth;
                                    }
                                } else if (oneToOneActivity.mLayoutState == 1) {
                                    if (endLeft < oneToOneActivity.surfaceVideoWidth) {
                                        endLeft = oneToOneActivity.surfaceVideoWidth;
                                    }
                                } else if (oneToOneActivity.mLayoutState == 5) {

                                    if (endTop < oneToOneActivity.surfaceVideoHeight + OneToOneActivity.allMargin) {
                                        endTop = oneToOneActivity.surfaceVideoHeight + OneToOneActivity.allMargin;
                                    }
                                }
                            }

                            // The bottom clamp runs after the state-5 top floor, so when there is
                            // too little room the tile's bottom edge stays inside the container.
                            if (endTop >= parentView.getHeight() - videoItem.parent.getLayoutParams().height) {
                                endTop = parentView.getHeight() - videoItem.parent.getLayoutParams().height;
                            }

                            doMoveLayoutVideo(videoItem, endLeft, endTop);

                        } else if (mode == ZOOM) {
                            // Steps smaller than 5 units, or a spacing of 0, are ignored.
                            // Otherwise the ratio is applied to the current size; for example, 200
                            // going to 220 gives a scale of 1.1.
                            afterLenght = Tools.spacing(event);
                            if (Math.abs(afterLenght - beforeLenght) > 5f && afterLenght != 0) {
                                float scale = afterLenght / beforeLenght;
                                // Shrinking is only allowed while the tile is taller than
                                // printHeight; growing is always allowed.
                                if (videoItem.parent.getHeight() > oneToOneActivity.printHeight || scale > 1) {
                                    zoomMouldVideoItem(oneToOneActivity, videoItem, videoItem.parent.getWidth(), videoItem.parent.getHeight(), scale);
                                }
                                // The reference length moves forward after each applied step, so
                                // each scale is relative to the previous step, not to the first
                                // touch.
                                beforeLenght = afterLenght;
                            }
                        }
                        break;
                    default:
                        break;

                }
                return true;
            }
        });
    }

    /**
     * Tells the other clients that this user's tile is back at 0,0 and no longer dragged. Only the
     * teacher sends it.
     */
    private static void sendVideoMoveResetSignalling(String userId) {
        try {
            JSONObject json = new JSONObject();
            JSONObject selfJson = new JSONObject();
            selfJson.put("percentTop", 0);
            selfJson.put("percentLeft", 0);
            selfJson.put("isDrag", false);

            JSONObject draggingVideoJsonA = new JSONObject();
            draggingVideoJsonA.put(userId, selfJson);

            json.put("otherVideoStyle", draggingVideoJsonA);

            if (TKUserUtil.mySelf_isTeacher()) {
                TKRoomManager.getInstance().pubMsg("videoDraghandle", "videoDraghandle", RoomPubMsgToIdUtil.getInstance().getToExauditor(), json.toString(), true, "ClassBegin", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the teacher's drags are reset. In state 0 the tile is reset when its right edge reaches
     * the right-hand surfaceVideoWidth strip; in every other state it is reset when its left edge
     * is inside the left-hand strip.
     */
    private static boolean checkAndDoReset(OneToOneActivity oneToOneActivity, VideoItem videoItem, int parentWitdh) {
        if (!TKUserUtil.mySelf_isTeacher())
            return false;
        if (oneToOneActivity.mLayoutState == 0) {
            if (videoItem.parent.getRight() >= parentWitdh - oneToOneActivity.surfaceVideoWidth) {
                TKLog.i("4.6.6OneToOne", "");
                oneToOneActivity.resetVideoMove(videoItem.role);
                return true;
            }
        } else {
            if (videoItem.parent.getLeft() < oneToOneActivity.surfaceVideoWidth) {
                TKLog.i("4.6.6OneToOne", "");
                oneToOneActivity.resetVideoMove(videoItem.role);
                return true;
            }
        }
        return false;
    }

    /**
     * A scale above 1 grows the tile; a scale of 1 or less goes to the shrinking path.
     */
    public static void zoomMouldVideoItem(OneToOneActivity oneToOneActivity, VideoItem videoItem, int oldWidth, int oldHeight, double scale) {
        if (scale > 1) {
            scaleMouldVideoItem(oneToOneActivity, videoItem, oldWidth, oldHeight, scale);

        } else {
            narrowMouldVideoItem(oneToOneActivity, videoItem, oldWidth, oldHeight, scale);
        }

    }

    /**
     * Turns the fractions received from the room into margins. Each fraction is taken of the free
     * range left after the strip, margins and tile size are removed. Layout states not listed
     * below leave that axis at 0.
     */
    public static void doMoveLayoutWithRemote(OneToOneActivity oneToOneActivity, VideoItem videoItem, float percentLeft, float percentTop) {
        if (videoItem == null || videoItem.parent == null) return;
        videoItem.videoState = VideoState.Move;
        int endLeft = 0;
        int endTop = 0;
        if (oneToOneActivity.mLayoutState == 0) {
            // For example, a 1200-wide parent, a 200-wide strip, allMargin 10 and no notch status
            // bar give 970. With a 300-wide tile and percentLeft 0.5, left is (970 - 300) * 0.5 =
            // 335.
            int totle = oneToOneActivity.mRootHolder.tk_rel_parent.getWidth() - oneToOneActivity.surfaceVideoWidth - (OneToOneActivity.isHaiping ? ScreenScale.getStatusBarHeight(oneToOneActivity) * 2 : 0) - OneToOneActivity.allMargin * 3;
            int VideoWight = videoItem.parent.getLayoutParams().width;
            endLeft = (int) ((float) (totle - VideoWight) * percentLeft);
        } else if (oneToOneActivity.mLayoutState == 1) {
            int totle = oneToOneActivity.mRootHolder.tk_rel_parent.getWidth() - oneToOneActivity.surfaceVideoWidth - (OneToOneActivity.isHaiping ? ScreenScale.getStatusBarHeight(oneToOneActivity) * 2 : 0) - OneToOneActivity.allMargin * 3;
            int VideoWight = videoItem.parent.getLayoutParams().width;
            // In state 1 the strip is on the left, so the result is shifted right by the strip
            // width plus one margin.
            endLeft = (int) ((float) (totle - VideoWight) * percentLeft) + oneToOneActivity.surfaceVideoWidth + OneToOneActivity.allMargin;
        } else if (oneToOneActivity.mLayoutState == 6 || oneToOneActivity.mLayoutState == 5) {
            // States 5 and 6 do not subtract the strip width; the full width minus margins is the
            // range.
            int totle = oneToOneActivity.mRootHolder.tk_rel_parent.getWidth() - (OneToOneActivity.isHaiping ? ScreenScale.getStatusBarHeight(oneToOneActivity) * 2 : 0) - OneToOneActivity.allMargin * 3;
            int VideoWight = videoItem.parent.getLayoutParams().width;
            endLeft = (int) ((float) (totle - VideoWight) * percentLeft);
        }


        // Vertical placement uses the whiteboard container's height minus the tile height as the
        // range.
        if (oneToOneActivity.mLayoutState == 0 || oneToOneActivity.mLayoutState == 1) {
            int wbHeight = oneToOneActivity.mRootHolder.rel_wb_container.getLayoutParams().height - videoItem.parent.getLayoutParams().height;
            endTop = (int) ((float) wbHeight * percentTop);
        } else if (oneToOneActivity.mLayoutState == 5) {
            // In states 5 and 6 the container height falls back to its measured height when the
            // layout-param height is not positive. The larger of the tile height and
            // surfaceVideoHeight is subtracted, and state 5 then adds surfaceVideoHeight to place
            // the tile below the top band.
            int wbHeight = (oneToOneActivity.mRootHolder.rel_wb_container.getLayoutParams().height > 0 ? oneToOneActivity.mRootHolder.rel_wb_container.getLayoutParams().height : oneToOneActivity.mRootHolder.rel_wb_container.getMeasuredHeight()) - Math.max(videoItem.parent.getLayoutParams().height, oneToOneActivity.surfaceVideoHeight);
            endTop = (int) ((float) wbHeight * percentTop) + oneToOneActivity.surfaceVideoHeight;
        } else if (oneToOneActivity.mLayoutState == 6) {
            int wbHeight = (oneToOneActivity.mRootHolder.rel_wb_container.getLayoutParams().height > 0 ? oneToOneActivity.mRootHolder.rel_wb_container.getLayoutParams().height : oneToOneActivity.mRootHolder.rel_wb_container.getMeasuredHeight()) - Math.max(videoItem.parent.getLayoutParams().height, oneToOneActivity.surfaceVideoHeight);
            endTop = (int) ((float) wbHeight * percentTop);
        }

        doMoveLayoutVideo(videoItem, endLeft, endTop);
    }

    /**
     * Places a tile at a pixel offset from the container's top-left corner. Right, bottom and end
     * anchors are dropped and left, top and start anchors are added, so the margins are measured
     * from that corner.
     */
    public static void doMoveLayoutVideo(VideoItem videoItem, int endLeft, int endTop) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoItem.parent
                .getLayoutParams();
        lp.topMargin = endTop;
        lp.leftMargin = endLeft;
        // The start margin is set too, so that start-relative resolution gives the same left
        // offset as leftMargin.
        lp.setMarginStart(endLeft);
        lp.bottomMargin = 0;
        lp.rightMargin = 0;
        lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        videoItem.setParentLayoutParams(lp);
    }


    /**
     * Grows a tile around its center and then clamps it to the container and to the area the
     * current layout state allows. Margins are changed on the same LayoutParams object that
     * setVideoItemSize applies at the end.
     */
    public static void scaleMouldVideoItem(OneToOneActivity oneToOneActivity, VideoItem videoItem, int oldWidth, int oldHeight, double scale) {
        TKLog.i("4.6.6OneToOne", "oldWidth:" + oldWidth + " oldHeight:" + oldHeight + " scale" + scale);
        ViewGroup parent = (ViewGroup) videoItem.parent.getParent();
        int margin = OneToOneActivity.allMargin;
        double splitWidth = (oldWidth * scale);
        // The height follows the width through hid_ratio/wid_ratio, so the tile keeps its aspect
        // ratio however the fingers move.
        double splitHeight = oneToOneActivity.hid_ratio * splitWidth / oneToOneActivity.wid_ratio;


        int oldLeft = videoItem.parent.getLeft();
        int oldTop = videoItem.parent.getTop();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoItem.parent
                .getLayoutParams();
        // Half of the growth is taken from the top to keep the center in place. For example, old
        // top 100, height 225 growing to 247.5 gives 88.75, stored as 88. The top is then floored
        // at allMargin.
        layoutParams.topMargin = (int) (oldTop - (splitHeight - videoItem.parent.getHeight()) / 2);
        if (layoutParams.topMargin < margin) {
            layoutParams.topMargin = margin;
        }
        // If half of the added width is not less than the current left, the tile is pinned to
        // allMargin instead of going negative.
        if ((splitWidth - videoItem.parent.getWidth()) / 2 < oldLeft) {
            layoutParams.leftMargin = (int) (oldLeft - (splitWidth - videoItem.parent.getWidth()) / 2);

        } else {
            layoutParams.leftMargin = margin;
        }

        // In a landscape container the height is capped at the container height; in a portrait one
        // the width is capped at the container width. The other dimension is recomputed from the
        // ratio.
        if (parent.getMeasuredWidth() > parent.getMeasuredHeight()) {
            if (splitHeight > parent.getMeasuredHeight()) {
                splitHeight = parent.getMeasuredHeight();
                layoutParams.topMargin = 0;
                splitWidth = splitHeight * oneToOneActivity.wid_ratio / oneToOneActivity.hid_ratio;
            }
        } else {
            if (splitWidth > parent.getMeasuredWidth()) {
                splitWidth = parent.getMeasuredWidth();
                layoutParams.leftMargin = 0;
                splitHeight = splitWidth * oneToOneActivity.hid_ratio / oneToOneActivity.wid_ratio;
            }
        }
        // State 0 keeps the tile left of the right-hand strip and inside the bottom. State 1 keeps
        // it right of the left-hand strip and inside the right and bottom edges. State 5 keeps it
        // under the top band and limits its height to what fits below it.
        if (oneToOneActivity.mLayoutState == 0) {
            if (layoutParams.leftMargin > parent.getWidth() - splitWidth - oneToOneActivity.surfaceVideoWidth) {
                layoutParams.leftMargin = (int) (parent.getWidth() - splitWidth - oneToOneActivity.surfaceVideoWidth);
            }
            if (layoutParams.topMargin > parent.getMeasuredHeight() - splitHeight) {
                layoutParams.topMargin = (int) (parent.getMeasuredHeight() - splitHeight);
            }
        } else if (oneToOneActivity.mLayoutState == 1) {
            if (layoutParams.leftMargin < oneToOneActivity.surfaceVideoWidth) {
                layoutParams.leftMargin = oneToOneActivity.surfaceVideoWidth;
            }
            if (layoutParams.leftMargin + splitWidth >= parent.getMeasuredWidth()) {
                layoutParams.leftMargin = (int) (parent.getMeasuredWidth() - splitWidth);
            }
            if (layoutParams.topMargin > parent.getMeasuredHeight() - splitHeight) {
                layoutParams.topMargin = (int) (parent.getMeasuredHeight() - splitHeight);
            }
        } else if (oneToOneActivity.mLayoutState == 5) {
            if (layoutParams.leftMargin < margin) {
                layoutParams.leftMargin = margin;
            }
            if (layoutParams.topMargin < oneToOneActivity.surfaceVideoHeight + margin) {
                layoutParams.topMargin = oneToOneActivity.surfaceVideoHeight + margin;
            }
            // In state 5 the height is capped at hid minus the band minus three margins, and the
            // width is recomputed to match.
            if ((oneToOneActivity.hid - (oneToOneActivity.surfaceVideoHeight)) < splitHeight + (margin * 3)) {
                splitHeight = oneToOneActivity.hid - (oneToOneActivity.surfaceVideoHeight) - (margin * 3);
                splitWidth = splitHeight * oneToOneActivity.wid_ratio / oneToOneActivity.hid_ratio;
            }

        }

        setVideoItemSize(videoItem, splitWidth, splitHeight);

    }

    /**
     * Returns true only when the tile lies fully outside the surfaceVideoWidth strip: to its left
     * in state 0, or to its right in every other state.
     */
    public static boolean isCanZoom(OneToOneActivity oneToOneActivity, VideoItem videoItem, int parentWidth) {
        if (oneToOneActivity.mLayoutState == 0) {
            if (videoItem.parent.getRight() <= parentWidth - oneToOneActivity.surfaceVideoWidth) {
                TKLog.i("4.6.6OneToOne", "");
                return true;
            }
        } else {
            if (videoItem.parent.getLeft() >= oneToOneActivity.surfaceVideoWidth) {
                TKLog.i("4.6.6OneToOne", "");
                return true;
            }
        }
        return false;
    }

    /**
     * Shrinks a tile around its center. It does nothing when the tile has no sf_video.
     */
    public static void narrowMouldVideoItem(OneToOneActivity oneToOneActivity, VideoItem videoItem, int oldWidth, int oldHeight, double scale) {
        if (videoItem.sf_video == null) {
            return;
        }
        TKLog.i("4.6.6OneToOne", "oldWidth:" + oldWidth + " oldHeight:" + oldHeight + " scale" + scale);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoItem.parent
                .getLayoutParams();
        // If the laid-out width is already smaller than oldWidth, the size is set back to oldWidth
        // with a matching height and no shrink is applied. From the pinch handler, oldWidth is the
        // laid-out width, so this branch does not run there.
        if (videoItem.parent.getWidth() < oldWidth) {
            layoutParams.width = oldWidth;
            layoutParams.height = (int) (layoutParams.width * oneToOneActivity.hid_ratio / oneToOneActivity.wid_ratio);
            videoItem.setParentLayoutParams(layoutParams);
            return;
        }
        ViewGroup parent = (ViewGroup) videoItem.parent.getParent();
        // Half of the lost width and height is added to left and top. For example, 400 wide at
        // scale 0.9 becomes 360 and moves 20 px right.
        layoutParams.topMargin = videoItem.parent.getTop() + ((int) ((oldHeight - (oldHeight * scale)) / 2));

        layoutParams.leftMargin = (int) (videoItem.parent.getLeft() + ((oldWidth - (oldWidth * scale)) / 2));

        // A tile touching or past the container's right edge is pulled back by oldWidth from that
        // edge.
        if (videoItem.parent.getRight() >= parent.getRight()) {
            layoutParams.leftMargin = parent.getRight() - oldWidth;
        }


        layoutParams.width = (int) (oldWidth * scale);
        layoutParams.height = (int) (layoutParams.width * oneToOneActivity.hid_ratio / oneToOneActivity.wid_ratio);
        videoItem.setParentLayoutParams(layoutParams);

    }

    /**
     * Sets both layout dimensions and applies them through the tile. Fractions are truncated
     * toward zero.
     */
    public static void setVideoItemSize(VideoItem videoItem, double width, double height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoItem.parent
                .getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) height;
        videoItem.setParentLayoutParams(lp);
    }


    /**
     * Works out the tile's position as fractions of its free travel, caches them on the tile, and
     * has the teacher send the position of both tiles. With isDrag false the fractions are 0.
     */
    public static void sendVideoMoveSignalling(OneToOneActivity oneToOneActivity, VideoItem videoItem, boolean isDrag) {
        double percentLeft = 0.0f;
        double percentTop = 0.0f;


        if (isDrag) {
            if (oneToOneActivity.mLayoutState == 0) {
                // In state 0 the range is the menu width minus the strip, one margin and the tile
                // width. For example, 1200 - 200 - 10 - 300 = 690, so a left of 345 gives 0.5.
                // Other states first subtract the strip and margin from left.
                percentLeft = (float) (videoItem.parent.getLeft() / 1.0f) / (float) (oneToOneActivity.mRootHolder.lin_menu.getWidth() - oneToOneActivity.surfaceVideoWidth - OneToOneActivity.allMargin - videoItem.parent.getWidth());

            } else {
                percentLeft = (float) ((videoItem.parent.getLeft() - oneToOneActivity.surfaceVideoWidth - OneToOneActivity.allMargin) / 1.0f) / (float) (oneToOneActivity.mRootHolder.lin_menu.getWidth() - oneToOneActivity.surfaceVideoWidth - OneToOneActivity.allMargin - videoItem.parent.getWidth());

            }


            // A top of 0, or a tile as tall as the menu, leaves percentTop at 0. This also avoids
            // dividing by zero when the heights are equal.
            if (videoItem.parent.getTop() != 0 && oneToOneActivity.mRootHolder.lin_menu.getHeight() != videoItem.parent.getHeight()) {
                percentTop = (float) (videoItem.parent.getTop() / 1.0f) / (float) (oneToOneActivity.mRootHolder.lin_menu.getHeight() - videoItem.parent.getHeight());

            }
            TKLog.i("4.6.6OneToOne", "sendMove top:" + percentTop + " left:" + percentLeft + " topValue:" + videoItem.parent.getTop() + " leftValue:" + videoItem.parent.getLeft());

        }
        // The values are cached on the tile before sending, so a later message about the other
        // tile can include this tile's last position.
        videoItem.moveTop = (float) percentTop;
        videoItem.moveLeft = (float) percentLeft;
        videoItem.isDrag = isDrag;

        try {
            JSONObject json = new JSONObject();
            JSONObject otherVideoStyleObJM = new JSONObject();


            JSONObject otherVideoStyleA = new JSONObject();

            otherVideoStyleA.put("percentTop", percentTop);
            otherVideoStyleA.put("percentLeft", percentLeft);
            otherVideoStyleA.put("isDrag", isDrag);
            otherVideoStyleObJM.put(videoItem.peerid, otherVideoStyleA);

            // The other tile's entry uses its cached moveTop, moveLeft and isDrag, so each message
            // carries the state of both tiles.
            if (videoItem.role == 0) {
                if (oneToOneActivity.stuVideoItem != null) {
                    JSONObject otherVideoStyleB = new JSONObject();
                    otherVideoStyleB.put("percentTop", oneToOneActivity.stuVideoItem.moveTop);
                    otherVideoStyleB.put("percentLeft", oneToOneActivity.stuVideoItem.moveLeft);
                    otherVideoStyleB.put("isDrag", oneToOneActivity.stuVideoItem.isDrag);
                    otherVideoStyleObJM.put(oneToOneActivity.stuVideoItem.peerid, otherVideoStyleB);

                }
            } else {
                if (oneToOneActivity.teaVideoItem != null) {
                    JSONObject otherVideoStyleB = new JSONObject();
                    otherVideoStyleB.put("percentTop", oneToOneActivity.teaVideoItem.moveTop);
                    otherVideoStyleB.put("percentLeft", oneToOneActivity.teaVideoItem.moveLeft);
                    otherVideoStyleB.put("isDrag", oneToOneActivity.teaVideoItem.isDrag);
                    otherVideoStyleObJM.put(oneToOneActivity.teaVideoItem.peerid, otherVideoStyleB);

                }
            }


            json.put("otherVideoStyle", otherVideoStyleObJM);

            // The fractions are cached on every role, but only the teacher publishes them.
            if (TKUserUtil.mySelf_isTeacher()) {
                TKRoomManager.getInstance().pubMsg("videoDraghandle", "videoDraghandle", RoomPubMsgToIdUtil.getInstance().getToExauditor()
                        , json.toString(), true, "ClassBegin", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both tiles back to 0,0 with no drag, through the getToExsender target. It is sent for
     * any role, and the second tile is added only when present.
     */
    public static void sendVideoMoveReSetSignalling(VideoItem videoItem, VideoItem videoItemo) {
        JSONObject json = new JSONObject();
        JSONObject otherVideoStyleObJM = new JSONObject();
        JSONObject otherVideoStyleA = new JSONObject();
        try {
            otherVideoStyleA.put("percentTop", 0.0f);
            otherVideoStyleA.put("percentLeft", 0.0f);
            otherVideoStyleA.put("isDrag", false);
            otherVideoStyleObJM.put(videoItem.peerid, otherVideoStyleA);
            if (videoItemo != null) {
                otherVideoStyleObJM.put(videoItemo.peerid, otherVideoStyleA);
            }

            json.put("otherVideoStyle", otherVideoStyleObJM);


            TKRoomManager.getInstance().pubMsg("videoDraghandle", "videoDraghandle", RoomPubMsgToIdUtil.getInstance().getToExsender()
                    , json.toString(), true, "ClassBegin", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Teacher only: sends the tile's width as a multiple of printWidth, together with the other
     * tile's cached scale. Nothing is sent when videoItem is null.
     */
    public static void sendVideoScaleSignalling(OneToOneActivity oneToOneActivity, VideoItem videoItem, boolean isDrag) {

        try {

            if (TKUserUtil.mySelf_isTeacher()) {
                JSONObject ScaleVideoDataJsonA = new JSONObject();
                JSONObject json = new JSONObject();
                double scale = 1.0f;
                if (videoItem != null) {
                    if (isDrag) {
                        // For example, a 480-wide tile with printWidth 320 gives a scale of 1.5.
                        // When isDrag is false the scale sent is 1.
                        scale = (float) (videoItem.parent.getWidth() / 1.0f) / (float) oneToOneActivity.printWidth;
                    }

                    videoItem.moveScale = (float) scale;

                    JSONObject ScaleVideoDataJsonB = new JSONObject();
                    ScaleVideoDataJsonB.put("scale", scale);
                    ScaleVideoDataJsonA.put(videoItem.peerid, ScaleVideoDataJsonB);

                    // ScaleVideoDataJsonA is put into json before the other tile is added. Because
                    // json holds the same object, the later entry still appears when
                    // json.toString() runs.
                    json.put("ScaleVideoData", ScaleVideoDataJsonA);
                    if (videoItem.role == 0) {
                        if (oneToOneActivity.stuVideoItem != null) {
                            JSONObject ScaleVideoDataJsonC = new JSONObject();
                            ScaleVideoDataJsonC.put("scale", oneToOneActivity.stuVideoItem.moveScale);
                            ScaleVideoDataJsonA.put(oneToOneActivity.stuVideoItem.peerid, ScaleVideoDataJsonC);

                        }
                    } else {
                        if (oneToOneActivity.teaVideoItem != null) {
                            JSONObject ScaleVideoDataJsonC = new JSONObject();
                            ScaleVideoDataJsonC.put("scale", oneToOneActivity.teaVideoItem.moveScale);
                            ScaleVideoDataJsonA.put(oneToOneActivity.teaVideoItem.peerid, ScaleVideoDataJsonC);

                        }
                    }

                    TKRoomManager.getInstance().pubMsg("VideoChangeSize", "VideoChangeSize", RoomPubMsgToIdUtil.getInstance().getToExauditor()
                            , json.toString(), true, "ClassBegin", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts both students and auditors as students for these touch rules.
     */
    public static boolean isStudentMyself() {
        return TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors();
    }

    /**
     * Schedules the grant of canMove on the selection view's queue. The runnable is returned so
     * that release and cancel can remove it.
     */
    private static Runnable setCanMovieStatus(VideoItem videoItem, long time) {
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                // If the gesture has already ended (mode is NONE), the delayed grant is skipped.
                // Only the teacher sees the selection frame when the grant happens.
                if (mode != NONE) {
                    videoItem.canMove = true;
                    if (TKUserUtil.mySelf_isTeacher()) {
                        videoItem.view_choose_selected.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        videoItem.view_choose_selected.postDelayed(runnable1, time);

        return runnable1;
    }

    /**
     * Strips every rule in mRemoveRules from lp so that margin placement is not overridden by
     * parent alignment.
     */
    public static void removeRules(RelativeLayout.LayoutParams lp) {
        for (int i = 0; i < mRemoveRules.length; ++i) {
            lp.removeRule(mRemoveRules[i]);
        }
    }

}
