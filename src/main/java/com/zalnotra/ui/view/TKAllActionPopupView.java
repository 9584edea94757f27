/*
 * A popup panel of whole-class controls that an anchor view shows. The constructor inflates the
 * layout, wraps it in the window, decides from room type and RoomControler flags which rows are
 * visible, wires every control to onClick, and sets the enabled or dimmed look. show() positions
 * the panel under the anchor and refreshes that look. onClick either toggles a switch in place and
 * keeps the panel open (page turning, speaker, focus mode, isolation), or sends a room-wide
 * message or listener callback and dismisses it. Switch flags such as isAllTurnPageState,
 * isFocusMode and isOpenSpeaker are kept in step with their icons by hand, so outside code should
 * change them through the public setters.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PopupWindow and is its own click listener, so every wired control goes through the one
 * onClick dispatcher, which tells them apart by view id.
 */
public class TKAllActionPopupView extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private OnTKAllActionItemClickListener mItemListener;
    private boolean isAllTurnPageState;//是否是全员翻页状态
    /**
     * Public and also set through setFocusMode; onClick flips it and picks the message to send
     * from its current value, so it has to match the state the room already has.
     */
    public boolean isFocusMode;
    /**
     * Read only by setImageDisable; it is false while the constructor runs, so setIsVideoDrag only
     * has an effect on the refresh that show() does.
     */
    private boolean isVideoDrag;
    /**
     * Starts false; onClick flips it and chooses between publishing and deleting the
     * ControlStudentSpeakers message.
     */
    private boolean isOpenSpeaker = false;
    LinearLayout mBrushLl;
    ImageView mBrushOffIv;
    ImageView mBrushOpenIv;
    ImageView mMicrophoneOffIv;
    ImageView mMicrophoneOpenIv;
    LinearLayout mMicrophoneLl;
    ImageView mSwitchPpeaker;
    LinearLayout mFuweiLl;
    LinearLayout mJiangliLl;
    LinearLayout mFanyeLl;
    ImageView mFanyeIv;
    LinearLayout mSwitchSpeaker;
    LinearLayout mFocusLl;
    ImageView mFocusIv;
    LinearLayout mVideoIsolationLl;
    ImageView mVideoIsolationIv;
    LinearLayout mAudioIsolationLl;
    ImageView mAudioIsolationIv;
    private ImageView ivRewardAll;
    private ImageView ivReset;
    private TextView tvRewardAll;
    private TextView tvRewardAllDesc;
    private TextView tvReset;
    private TextView tvCoursewaWare;
    private TextView tvCoursewaWareDesc;
    private TextView tvMicrophone;
    private TextView tvMicrophoneDesc;
    /**
     * Both isolation flags start false and are changed only by their switches in onClick.
     */
    private boolean isAudioIsolation;
    private boolean isVideoIsolation;
    private LinearLayout llyt_layout_top;


    public TKAllActionPopupView(Context context) {
        super(context);
        mContext = context;
        // The order matters: initView must run first because every later step reads the views it
        // looks up, and initWindowView needs mView to exist.
        initView();
        initWindowView();
        initData();
        initListener();
        setImageDisable();
    }

    /**
     * Switches between the normal and the dimmed look for the reward, reset, microphone, brush and
     * courseware rows. The normal look is used when RoomSession.publishState has at least one
     * entry or isVideoDrag is set, otherwise the p30 colours and the _disabled drawables are used.
     */
    private void setImageDisable() {
        // This call comes before the size check, and the check reads the static
        // RoomSession.publishState list.
        RoomSession.getInstance().getUserPublishStateList();
        if (RoomSession.publishState.size() > 0 || isVideoDrag) {

            ivRewardAll.setImageResource(R.drawable.tk_allaction_jiangli_icon);
            tvRewardAll.setTextColor(mContext.getResources().getColor(R.color.color_232325));
            tvRewardAllDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p50));
            ivReset.setImageResource(R.drawable.tk_allaction_fuwei_icon);
            tvReset.setTextColor(mContext.getResources().getColor(R.color.color_232325));
            tvMicrophone.setTextColor(mContext.getResources().getColor(R.color.color_232325));
            tvMicrophoneDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p50));
            mMicrophoneOpenIv.setImageResource(R.drawable.tk_allaction_microphone_open_default);
            mMicrophoneOffIv.setImageResource(R.drawable.tk_allaction_microphone_off_default);
            mBrushOpenIv.setImageResource(R.drawable.tk_allaction_brush_open_default);
            mBrushOffIv.setImageResource(R.drawable.tk_allaction_brush_off_default);
            tvCoursewaWare.setTextColor(mContext.getResources().getColor(R.color.color_232325));
            tvCoursewaWareDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p50));

        } else {

            ivRewardAll.setImageResource(R.drawable.tk_allaction_jiangli_icon_disabled);
            tvRewardAll.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvRewardAllDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            ivReset.setImageResource(R.drawable.tk_allaction_fuwei_icon_disabled);
            tvReset.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvMicrophone.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvMicrophoneDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            mMicrophoneOpenIv.setImageResource(R.drawable.tk_allaction_microphone_open_default_disabled);
            mMicrophoneOffIv.setImageResource(R.drawable.tk_allaction_microphone_off_default_disabled);
            mBrushOpenIv.setImageResource(R.drawable.tk_allaction_brush_open_default_disabled);
            mBrushOffIv.setImageResource(R.drawable.tk_allaction_brush_off_default_disabled);
            tvCoursewaWare.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvCoursewaWareDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
        }

        // Clickability is forced back to true in both branches, so the dimmed look is only visual
        // and clicks still reach onClick; this also undoes an earlier setAllDraw(false) each time
        // the panel is shown.
        mJiangliLl.setClickable(true);
        mFuweiLl.setClickable(true);
        mMicrophoneOffIv.setClickable(true);
        mMicrophoneOpenIv.setClickable(true);
        mBrushOffIv.setClickable(true);
        mBrushOpenIv.setClickable(true);
    }

    /**
     * The row containers mMicrophoneLl, mBrushLl, mFanyeLl and mFocusLl get no listener; only the
     * icons inside them and the reward and reset containers do.
     */
    private void initListener() {
        mJiangliLl.setOnClickListener(this);
        mFuweiLl.setOnClickListener(this);
        mMicrophoneOffIv.setOnClickListener(this);
        mMicrophoneOpenIv.setOnClickListener(this);
        mBrushOffIv.setOnClickListener(this);
        mBrushOpenIv.setOnClickListener(this);
        mFanyeIv.setOnClickListener(this);
        mFocusIv.setOnClickListener(this);
        mVideoIsolationIv.setOnClickListener(this);
        mAudioIsolationIv.setOnClickListener(this);
        mSwitchPpeaker.setOnClickListener(this);
    }

    /**
     * Inflates with a null parent, so layout params come only from the XML, then scales the whole
     * tree once before the child views are looked up.
     */
    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_all_action, null);
        ScreenScale.scaleView(mView);
        mJiangliLl = (LinearLayout) mView.findViewById(R.id.ll_aa_jiangli_container);
        mFuweiLl = (LinearLayout) mView.findViewById(R.id.ll_aa_fuwei_container);
        mSwitchSpeaker=mView.findViewById(R.id.ll_switch_speaker);
        llyt_layout_top= mView.findViewById(R.id.llyt_layout_top);

        mMicrophoneLl = (LinearLayout) mView.findViewById(R.id.ll_aa_microphone_container);
        mMicrophoneOffIv = (ImageView) mView.findViewById(R.id.iv_aa_microphone_off);
        mMicrophoneOpenIv = (ImageView) mView.findViewById(R.id.iv_aa_microphone_open);

        mBrushLl = (LinearLayout) mView.findViewById(R.id.ll_aa_brush_container);
        mBrushOffIv = (ImageView) mView.findViewById(R.id.iv_aa_brush_off);
        mBrushOpenIv = (ImageView) mView.findViewById(R.id.iv_aa_brush_open);
        mSwitchPpeaker=(ImageView)mView.findViewById(R.id.iv_switch_speaker);
        mFanyeLl = (LinearLayout) mView.findViewById(R.id.ll_aa_fanye);
        mFanyeIv = (ImageView) mView.findViewById(R.id.iv_aa_fanye);

        mFocusLl = (LinearLayout) mView.findViewById(R.id.ll_focusmode);
        mFocusIv = (ImageView) mView.findViewById(R.id.iv_focusmode);
        // Focus-mode row visibility is decided once here from RoomControler and nothing in this
        // class changes it later.
        if (RoomControler.isShowFocusMode()) {
            mFocusLl.setVisibility(View.VISIBLE);
        } else {
            mFocusLl.setVisibility(View.GONE);
        }
        mVideoIsolationLl = (LinearLayout) mView.findViewById(R.id.ll_aa_video_isolation);
        mVideoIsolationIv = (ImageView) mView.findViewById(R.id.iv_aa_video_isolation);

        ivRewardAll = mView.findViewById(R.id.iv_reward_all);
        ivReset = mView.findViewById(R.id.iv_reset);
        this.tvRewardAll = mView.findViewById(R.id.tv_reward_all);
        tvRewardAllDesc = mView.findViewById(R.id.tv_reward_all_desc);
        tvReset = mView.findViewById(R.id.tv_reset);
        tvMicrophone = mView.findViewById(R.id.tv_microphone);
        tvMicrophoneDesc = mView.findViewById(R.id.tv_microphone_desc);
        tvCoursewaWare = mView.findViewById(R.id.tv_coursewa_ware);
        tvCoursewaWareDesc = mView.findViewById(R.id.tv_coursewa_ware_desc);

        mAudioIsolationLl = (LinearLayout) mView.findViewById(R.id.ll_aa_audio_isolation);
        mAudioIsolationIv = (ImageView) mView.findViewById(R.id.iv_aa_audio_isolation);

        // The speaker switch row is always hidden, so its onClick branch is reached only if other
        // code makes the row visible.
        mSwitchSpeaker.setVisibility(View.GONE);
        TextView tvFanyeDesc = mView.findViewById(R.id.tv_courseware_flip_desc);
        // Caps the flip description at the scaled equivalent of 298 width units so a long
        // translation wraps instead of widening the panel.
        tvFanyeDesc.setMaxWidth(ScreenScale.getScaleValueByWidth(mContext, 298));
    }

    /**
     * Sets row visibility from the room type and RoomControler flags, then, if class has begun,
     * sets the page-turn switch from isStudentCanTurnPage.
     */
    public void initData() {
        // Room type 0 hides the microphone, reward, reset and page-turn rows; the brush row and
        // the two isolation rows keep their layout visibility in that case.
        if (RoomInfo.getInstance().getRoomType() == 0) {
            mMicrophoneLl.setVisibility(View.GONE);
            mJiangliLl.setVisibility(View.GONE);
            mFuweiLl.setVisibility(View.GONE);
            mFanyeLl.setVisibility(View.GONE);
        } else {

            if (RoomControler.isHideGif()) {
                mJiangliLl.setVisibility(View.GONE);
            } else {
                mJiangliLl.setVisibility(View.VISIBLE);
            }
            mVideoIsolationLl.setVisibility(View.GONE);
            mAudioIsolationLl.setVisibility(View.GONE);
            mMicrophoneLl.setVisibility(View.VISIBLE);
            mFuweiLl.setVisibility(View.VISIBLE);
            if (RoomControler.isHiddenPageFlipButton()) {
                mFanyeLl.setVisibility(View.GONE);
            } else {
                mFanyeLl.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the brush row's space, so the rows around it do not
            // shift.
            if (RoomControler.isShowAllDraw()) {
                mBrushLl.setVisibility(View.VISIBLE);
            } else {
                mBrushLl.setVisibility(View.INVISIBLE);
            }
        }

        // Before class begins the switch icon keeps its layout default and isAllTurnPageState
        // stays false.
        if (RoomSession.isClassBegin) {
            if (RoomControler.isStudentCanTurnPage()) {
                setAllTurnPageState(true);
            } else {
                setAllTurnPageState(false);
            }
        }
    }

    /**
     * Sets the flag and the icon together so the next click in onClick toggles from the right
     * state; it sends no message itself.
     */
    public void setAllTurnPageState(boolean allTurnPageState) {
        isAllTurnPageState = allTurnPageState;
        if (allTurnPageState) {
            mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
        } else {
            mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
        }
    }

    /**
     * Same idea as setAllTurnPageState: it syncs flag and icon so a later click sends the right
     * FocusMode message, and sends nothing itself.
     */
    public void setFocusMode(boolean focusMode) {
        isFocusMode = focusMode;
        if (focusMode) {
            mFocusIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
        } else {
            mFocusIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
        }
    }

    /**
     * Height wraps the content and width is never set here, so it stays at the PopupWindow
     * default.
     */
    private void initWindowView() {
        setContentView(mView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent ColorDrawable background, together with setOutsideTouchable(true), lets a
        // touch outside the panel dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);

    }

    /**
     * Posting to the anchor defers the work until the anchor's pending layout has run, so
     * parent.getWidth() has its laid-out size when the offset is computed.
     */
    public void show(final View parent) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                // MeasureSpec value 0 is UNSPECIFIED, so the panel is measured at its natural size
                // before it is attached to any window.
                mView.measure(0, 0);
                // Example: measured width 410, scaled 10 = 10, anchor width 100 gives (400*3/4) -
                // 50 = 250, and the panel is shown at x offset -250.
                int horizontalOffset =((mView.getMeasuredWidth()- ScreenScale.getScaleValueByWidth(mContext,10))*3/4) - parent.getWidth() / 2;
                // Showing an already visible panel again is skipped, including the layout
                // adjustment and the refresh.
                if (!isShowing()) {
                    // A fresh Paint with the description's text size measures how wide the text
                    // would be on one line.
                    Paint paint=new Paint();
                    paint.setTextSize(tvRewardAllDesc.getTextSize());
                    // Stack the top row vertically when the reward description does not fit beside the reset item
                    if (!(paint.measureText(tvRewardAllDesc.getText().toString())<(mView.getMeasuredWidth()-ScreenScale.getScaleValueByWidth(mContext,240))/2)){
                        // Example: measured width 640, scaled 240 = 240 gives a limit of 200, so a
                        // 220-wide text stacks the row; nothing in this class sets it back to
                        // horizontal.
                        llyt_layout_top.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mJiangliLl.getLayoutParams();
                        layoutParams.width=LinearLayout.LayoutParams.MATCH_PARENT;
                        mJiangliLl.setLayoutParams(layoutParams);

                        LinearLayout.LayoutParams layoutParams1= (LinearLayout.LayoutParams) mFuweiLl.getLayoutParams();
                        layoutParams1.width=LinearLayout.LayoutParams.MATCH_PARENT;
                        mFuweiLl.setLayoutParams(layoutParams1);
                    }
                    // The offset was computed from the width measured before any stacking, and the
                    // y offset is the scaled equivalent of 14 height units.
                    showAsDropDown(parent, -horizontalOffset, ScreenScale.getScaleValueByHeight(mContext,14), Gravity.CENTER);
                    // The look is refreshed on every show, so changes to publishState or
                    // isVideoDrag since construction are picked up here.
                    if (mView!=null){
                        setImageDisable();
                    }

                }
            }
        });

    }


    /**
     * One dispatcher for every control. The page-turn and speaker branches form an if/else pair
     * and then fall through to the separate id checks below, which cannot match those ids.
     * Switches toggle in place and keep the panel open, while the reset, reward, microphone and
     * brush actions dismiss it.
     */
    @Override
    public void onClick(View v) {

        // Nothing is toggled when the version check fails; the user only sees a toast.
        if (v.getId() == R.id.iv_aa_fanye) {
            if (!VersionJudgeUtil.allStudentUpdateNewVersion(3)) {
                TKToast.customToastTop(mContext, mContext.getString(R.string.old_version_unuse_tip));
            } else {
                if (isAllTurnPageState) {// 切换状态为禁止全体翻页
                    isAllTurnPageState = false;
                    TKToast.customToastTop(mContext, mContext.getString(R.string.no_flipping));
                    allFlipping(false);
                    mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                    //设置自己翻页权限
                    if (TKUserUtil.mySelf().isCanDraw()) {
                        // When page turning is turned off, a user who can draw republishes the
                        // current document page to everyone, so that page becomes the shared one.
                        JSONObject showpage = Packager.pageSendData(WhiteBoardManager.getInstance().getCurrentFileDoc());
                        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), showpage.toString(), true, null, null);
                    }
                    TkStatisticsManager.getInstance().onEventAllControlClick("click_forbid_allpaging", "禁止全体翻页");
                } else {//切换状态为允许全体翻页
                    isAllTurnPageState = true;
                    TKToast.customToastTop(mContext, mContext.getString(R.string.turn_the_page));
                    allFlipping(true);
                    mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                    TkStatisticsManager.getInstance().onEventAllControlClick("click_allow_allpaging", "全体翻页");
                }
            }

        } else if (v.getId() == mSwitchPpeaker.getId()) {

            // Turning the speaker switch off deletes the ControlStudentSpeakers message and
            // turning it on publishes it, in both cases addressed through getToExauditor.
            if (isOpenSpeaker) {
                isOpenSpeaker = false;
                mSwitchPpeaker.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                TKRoomManager.getInstance().delMsg("ControlStudentSpeakers", "ControlStudentSpeakers", RoomPubMsgToIdUtil.getInstance().getToExauditor(),"");
            } else {
                isOpenSpeaker = true;
                mSwitchPpeaker.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                TKRoomManager.getInstance().pubMsg("ControlStudentSpeakers", "ControlStudentSpeakers", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "", true, "", "");
            }
        }
        // Enabling publishes the FocusMode message and disabling deletes it; the panel stays open
        // either way.
        if (v.getId() == R.id.iv_focusmode) {
            if (!isFocusMode) {
                isFocusMode = true;
                mFocusIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                TKRoomManager.getInstance().pubMsg("FocusMode", "FocusMode", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "", true, "", "");

            } else {
                isFocusMode = false;
                mFocusIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                TKRoomManager.getInstance().delMsg("FocusMode", "FocusMode", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
            }
        }


        // The reset action does not return, but the checks after it compare other ids, so no other
        // branch runs.
        if (v.getId() == R.id.ll_aa_fuwei_container) {//全员复位
            AliYunBuryingPoint.BuryingPointEvent("android_tool_014");
            TkStatisticsManager.getInstance().onEventAllControlClick("click_allreset", "全体复位");
            TKToast.customToastTop(mContext, mContext.getString(R.string.reset_all_ready));
            // The reset itself is done by the listener; with none set, only the toast, statistics
            // and dismiss happen.
            if (null != mItemListener) mItemListener.recoveryAll();
            dismiss();
        }
        if (v.getId() == R.id.ll_aa_jiangli_container) {
            //全员奖励
            AliYunBuryingPoint.BuryingPointEvent("android_tool_013");
            if (null != mItemListener) mItemListener.sendAllGift();
            dismiss();
            return;
        }
        if (v.getId() == R.id.iv_aa_microphone_off) {
            //全员关麦
            AliYunBuryingPoint.BuryingPointEvent("android_tool_011");
            TkStatisticsManager.getInstance().onEventAllControlClick("click_close_allmic", "全体关麦");
            // allMute publishes allMute=false and allUnmute publishes allMute=true; both also
            // update users one by one when the local version value is at most 11.
            allMute();
            dismiss();
            return;
        }
        if (v.getId() == R.id.iv_aa_microphone_open) {
            //全员开麦
            AliYunBuryingPoint.BuryingPointEvent("android_tool_012");
            TkStatisticsManager.getInstance().onEventAllControlClick("click_open_allmic", "全体开麦");
            allUnmute();
            dismiss();
            return;
        }
        if (v.getId() == R.id.iv_aa_brush_off) {
            //全员禁止画笔
            allDraw(false);
            dismiss();
            return;
        }
        if (v.getId() == R.id.iv_aa_brush_open) {
            //全员允许画笔
            allDraw(true);
            dismiss();
            return;
        }
        // Both isolation switches only flip their flag and icon and pass the new value to the
        // matching setter.
        if (v.getId() == R.id.iv_aa_video_isolation) {
            //视频隔离
            if (isVideoIsolation) {
                isVideoIsolation = false;
                mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setVideoIsolation(false);
            } else {
                isVideoIsolation = true;
                mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setVideoIsolation(true);
            }
            return;
        }
        if (v.getId() == R.id.iv_aa_audio_isolation) {
            //音频隔离
            if (isAudioIsolation) {
                isAudioIsolation = false;
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setAudioIsolation(false);
            } else {
                isAudioIsolation = true;
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setAudioIsolation(true);
            }
            return;
        }
    }

    private void setAudioIsolation(boolean b) {
    }

    private void setVideoIsolation(boolean b) {
    }

    public void setmSwitchSpeaker(boolean open){
    }

    /**
     * Publishes allTurnPage to everyone with the ClassBegin association; JSONObject.put declares
     * JSONException, which is only logged here.
     */
    public void allFlipping(boolean allTurnPage) {
        try {
            TKRoomManager.getInstance().pubMsg("allTurnPage", "allTurnPage", RoomPubMsgToIdUtil.getInstance().getToAll(), new JSONObject().put("allTurnPage", allTurnPage).toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes AllGraffitiPermissions with type openGraffiti or closeGraffiti, addressed through
     * getToExauditor. When the local version value is at most 11, it also sets each member's
     * candraw property and then republishes the current page.
     */
    private void allDraw(boolean b) {
        JSONObject object;
        try {
            object = new JSONObject();
            if (b) {
                object.put("type", "openGraffiti");
            } else {
                object.put("type", "closeGraffiti");
            }
            TKRoomManager.getInstance().pubMsg("AllGraffitiPermissions", " ", RoomPubMsgToIdUtil.getInstance().getToExauditor(), object.toString(), false, "AllGraffitiPermissions", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getTkVersion must give a decimal integer string, otherwise parseInt throws
        // NumberFormatException and none of the per-user updates run.
        if (Integer.parseInt(TKUserUtil.mySelf().getTkVersion()) <= 11) {
            // This call comes before the loop, and the loop reads the static
            // RoomSession.playingList.
            RoomSession.getInstance().getPlatformMemberList();
            for (int i = 0; i < RoomSession.playingList.size(); i++) {
                RoomUser user = RoomSession.playingList.get(i);
                if (b) {
                    // Granting sets candraw=true for any user whose property is missing or not
                    // true, whatever the role; users who already have it are skipped.
                    if (!user.getProperties().containsKey("candraw") || (user.getProperties().containsKey("candraw") && !Tools.isTure(user.getProperties().get("candraw")))) {
                        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "candraw", true);
                    }
                } else {
                    // Revoking only changes users whose role is 2, so other roles keep their
                    // candraw value.
                    if (user.getRole() == 2) {
                        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "candraw", false);
                    }
                }
            }
            // The empty JSONObject is replaced straight away by the page data from
            // Packager.pageSendData.
            ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
            JSONObject showpage = new JSONObject();
            showpage = Packager.pageSendData(shareDoc);
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), showpage.toString(), true, null, null);
        }
    }

    /**
     * After the broadcast, and only when the local version value is at most 11, users with role 2
     * are moved publish state 2 to 3 and 4 to 1 through DoubleShotUtils; all other states are left
     * alone.
     */
    private void allUnmute() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("allMute", true);

            TKRoomManager.getInstance().pubMsg("allMute", "allMute", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Integer.parseInt(TKUserUtil.mySelf().getTkVersion()) <= 11) {
            RoomSession.getInstance().getPlatformMemberList();
            for (int i = 0; i < RoomSession.playingList.size(); i++) {
                RoomUser user = RoomSession.playingList.get(i);
                if (user.getRole() == 2) {
                    if (user.getPublishState() == 2) {
                        DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                    } else if (user.getPublishState() == 4) {
                        DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                    }
                }
            }
        }
    }

    /**
     * Same shape as allUnmute in reverse: users with role 2 are moved publish state 3 to 2 and 1
     * to 4. Users whose totalauthority property is true are skipped first, whatever their role.
     */
    private void allMute() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("allMute", false);

            TKRoomManager.getInstance().pubMsg("allMute", "allMute", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), true, "allMute", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Integer.parseInt(TKUserUtil.mySelf().getTkVersion()) <= 11) {
            RoomSession.getInstance().getPlatformMemberList();
            for (int i = 0; i < RoomSession.playingList.size(); i++) {
                RoomUser user = RoomSession.playingList.get(i);
                if (user.getProperties().containsKey("totalauthority") && Tools.isTure(user.getProperties().get("totalauthority")))
                    continue;
                if (user.getRole() == 2) {
                    if (user.getPublishState() == 3) {
                        DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 2);
                    } else if (user.getPublishState() == 1) {
                        DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                    }
                }
            }
        }
    }

    /**
     * Only changes whether the two brush icons can be clicked; setImageDisable makes them
     * clickable again on the next show().
     */
    public void setAllDraw(boolean canDraw) {
        if (canDraw) {//允许画笔
            if (mBrushOffIv != null && mBrushOpenIv != null) {
                mBrushOffIv.setClickable(true);
                mBrushOpenIv.setClickable(true);
            }
        } else {//禁止画笔
            if (mBrushOffIv != null && mBrushOpenIv != null) {
                mBrushOffIv.setClickable(false);
                mBrushOpenIv.setClickable(false);
            }
        }
    }


    /**
     * Takes effect the next time show() refreshes the look.
     */
    public void setIsVideoDrag(boolean drag) {
        isVideoDrag = drag;
    }


    /**
     * Callbacks for the two actions this panel does not carry out itself; the panel dismisses
     * itself after calling either one.
     */
    public interface OnTKAllActionItemClickListener {
        void recoveryAll();

        void sendAllGift();
    }


    /**
     * Optional; when it is null, the reset and reward clicks still dismiss the panel but nothing
     * else happens.
     */
    public void setTKAllActionItemClickListener(OnTKAllActionItemClickListener listener) {

        mItemListener = listener;
    }

    /**
     * Hides the brush row and forces the reset row visible, overriding what initData set; show()
     * does not change either row back.
     */
    public void setOneToOneUI() {
        if (mBrushLl != null) {
            mBrushLl.setVisibility(View.GONE);
        }
        if (mFuweiLl != null) {
            mFuweiLl.setVisibility(View.VISIBLE);
        }
    }

}
