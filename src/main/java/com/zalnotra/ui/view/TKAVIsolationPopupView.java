/*
 * A popup with two on/off switches, one for video isolation and one for audio isolation, that
 * reports each toggle to a listener. The constructor stores the caller's state and then builds the
 * window in a fixed order: inflate and find the views, install them as the window content, set
 * initial visibility and icons from room settings, and only then attach click handlers. Each
 * switch keeps its own boolean, which a click flips before swapping the icon and passing the new
 * value to the listener. Dismissing the window unchecks the checkbox the caller handed in.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.StartGroupingDataUtil;

public class TKAVIsolationPopupView extends PopupWindow implements View.OnClickListener {
    private View mView;
    private Context mContext;


    private boolean isVideoIsolation;
    private boolean isAudioIsolation;
    private OnTKAVItemClickListener mItemListener;
    LinearLayout mVideoIsolationLl;
    ImageView mVideoIsolationIv;
    LinearLayout mAudioIsolationLl;
    ImageView mAudioIsolationIv;
    View mLineView;
    private CheckBox cb_speed_mode;
    private boolean speedModelChecked;


    /**
     * speedModelChecked seeds the video switch and onlyLinsterTeacherAudio seeds the audio switch.
     * The listener is set before initData because initData may call setAudioIsolation(false), and
     * initView must come first because the later steps use mView and the views it finds.
     */
    public TKAVIsolationPopupView(Context context
            , CheckBox cb_speed_mode
            , boolean speedModelChecked
            , boolean onlyLinsterTeacherAudio,
                                  OnTKAVItemClickListener itemListener
    )

    {
        super(context);
        mContext = context;
        this.cb_speed_mode  = cb_speed_mode;
        this.isAudioIsolation = onlyLinsterTeacherAudio;
        this.speedModelChecked=speedModelChecked;
        setTKAVItemClickListener(itemListener);
        initView();
        initWindowView();
        initData();
        initListener();
    }


    /**
     * Only the two image views get handlers, so taps elsewhere in a row are not handled here.
     */
    private void initListener() {
        mVideoIsolationIv.setOnClickListener(this);
        mAudioIsolationIv.setOnClickListener(this);


    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_av_isolation, null);
        ScreenScale.scaleView(mView);
        mVideoIsolationLl = mView.findViewById(R.id.ll_aa_video_isolation);
        mVideoIsolationIv = mView.findViewById(R.id.iv_aa_video_isolation);
        mAudioIsolationLl = mView.findViewById(R.id.ll_aa_audio_isolation);
        mAudioIsolationIv = mView.findViewById(R.id.iv_aa_audio_isolation);
        mLineView = mView.findViewById(R.id.view_isolation_line);


    }

    private void initData() {
        // 视频隔离显示 true 隐藏，false 显示
        boolean isStudentVideoIsolation = RoomControler.isStudentVideoIsolation();

        // The video row shows only when student video isolation is off in the room. Its state then
        // comes from speedModelChecked: for example, true sets isVideoIsolation to true and shows
        // the open icon.
        if (!isStudentVideoIsolation) {
            mVideoIsolationLl.setVisibility(View.VISIBLE);
            isVideoIsolation = speedModelChecked;
            mVideoIsolationIv.setImageResource(!speedModelChecked?R.drawable.tk_allaction_switch_close_icon:R.drawable.tk_allaction_switch_open_icon);
        } else {
            mVideoIsolationLl.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }


        if (RoomControler.isAudioIsolation()) {
            mAudioIsolationLl.setVisibility(View.VISIBLE);
            // When the shared flag is "1", the audio switch gets the unselect icon, is disabled,
            // and the listener is told false, while isAudioIsolation keeps its constructor value.
            if (StartGroupingDataUtil.onlyLinsterTeacherAudio.equals("1")) {/**只听老师音频时 无法使用音频隔离 */
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_unselect_icon);
                setAudioIsolation(false);
                mAudioIsolationIv.setEnabled(false);
            } else {
                mAudioIsolationIv.setImageResource(isAudioIsolation ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
            }

        } else {
            mAudioIsolationLl.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);

        }



        // This check runs last, so it overrides the audio branch above and hides the audio row and
        // divider even when audio isolation is enabled.
        if (RoomControler.isOnlyShowTeachersAndVideos()) {
            mAudioIsolationLl.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);

        }

    }

    private void initWindowView() {
        setContentView(mView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
// 设置背景透明
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Touches outside the window dismiss it, and that runs the dismiss listener below.
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // The caller may pass a null checkbox, in which case dismissal changes nothing
                // outside the popup.
                if (cb_speed_mode != null){
                    cb_speed_mode.setChecked(false);
                }
            }
        });

    }

    public void show(final View view) {
        // Posting defers the work until the anchor has been laid out, so view.getWidth() is real.
        // For example, a 300 px popup under a 100 px anchor gives offsetX 100, shifting the popup
        // 100 px left. The 14 vertical offset is scaled by screen height, and isShowing stops a
        // second show while the popup is already open.
        view.post(new Runnable() {
            @Override
            public void run() {
                mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int offsetX = mView.getMeasuredWidth() / 2 - view.getWidth() / 2;
                if (!isShowing()) {
                    showAsDropDown(view, -offsetX, ScreenScale.getScaleValueByHeight(view.getContext(), 14), Gravity.CENTER);

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_aa_video_isolation) {
            // Each click flips the local state first, then the icon, then tells the listener, so
            // all three stay in step.
            if (isVideoIsolation) {
                isVideoIsolation = false;
                mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setVideoIsolation(false);
            } else {
                isVideoIsolation = true;
                mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setVideoIsolation(true);
            }

        } else if (v.getId() == R.id.iv_aa_audio_isolation) {
            /** 分组讨论中，无法切换音频隔离*/
            if (StartGroupingDataUtil.isDiscussioning) {
                return;
            }
            // A switch disabled in initData does not deliver clicks, so this toggle only runs when
            // the "1" flag was not set at construction.
            if (isAudioIsolation) {
                isAudioIsolation = false;
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setAudioIsolation(false);
            } else {
                isAudioIsolation = true;
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setAudioIsolation(true);
            }

        }
    }

    /**
     * With no listener set, toggles only change the icon and local state.
     */
    private void setAudioIsolation(boolean b) {
        if (mItemListener != null)
            mItemListener.setAudioIsolation(b);
    }


    private void setVideoIsolation(boolean b) {
        if (mItemListener != null)
            mItemListener.setVideoIsolation(b);
    }


    public void setTKAVItemClickListener(OnTKAVItemClickListener itemClickListener) {
        mItemListener = itemClickListener;
    }

    /**
     * The listener receives the new state after every toggle, and also a forced false from
     * initData when the teacher-audio-only flag is set.
     */
    public interface OnTKAVItemClickListener {

        void setVideoIsolation(boolean b);

        void setAudioIsolation(boolean b);

    }

}
