/*
 * Applies the classroom skin from the room settings in RoomInfo: a background image or solid
 * color, plus light or dark icons and text colors in the title bar. isDeepColorMode picks the
 * variant, and every title bar styler reads it again on each call. setBackgroundUI(ImageView,
 * ClassRoomTitleBarView) runs the background step first and then each title bar styler. A
 * background image that fails to load is retried through a shared Handler and a reload counter,
 * and after repeated failures a solid color is used instead. The singleton holds that counter and
 * Handler, so all background loads share them.
 */
package com.zalnotra.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talmeno.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.utils.TKUserUtil;

public class SkinUtil {

    String TAG = "SkinUtil";
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static SkinUtil mInstance;
    private DownloadCallBack downloadCallBack;
    /**
     * Counts consecutive failed background image loads. It goes back to 0 after a successful load
     * or once the fallback color is applied.
     */
    private int reload;
    /**
     * Created on the first load failure. The no-argument Handler constructor binds it to the
     * Looper of the thread running that callback.
     */
    private Handler handler;

    public static SkinUtil getInstance() {
        // Locking on the class object means that concurrent first calls still create only one
        // instance.
        synchronized (SkinUtil.class) {
            if (mInstance == null) {
                mInstance = new SkinUtil();
            }
            return mInstance;
        }
    }

    // 从上课界面读配置中获取皮肤
    public int isDeepColorMode() {
        // Returns 0 when neither a background image nor a color is configured, whatever the shade
        // icon value is. Otherwise it returns the parsed shade icon value: "1" gives 1, while null
        // or "abc" makes parseInt throw, and that is caught here and gives 0.
        if (TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundimg()) && TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor())) {
            return 0;
        } else {
            try {
                return Integer.parseInt(RoomInfo.getInstance().getShadeicon());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    // 从上课界面读配置中获取背景颜色
    public String getBackgroundColor() {
        // The value is returned unchecked, and Color.parseColor throws IllegalArgumentException if
        // a configured value is not a valid color string.
        if (TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor())) {
            return "#000000";
        } else {
            return RoomInfo.getInstance().getBackgroundcolor();
        }
    }

    public void setDownloadCallBack(DownloadCallBack downloadCallBack) {
        this.downloadCallBack = downloadCallBack;
    }

    /**
     * The background goes first and the header color goes last. Each styler asks isDeepColorMode
     * again, so they only agree if RoomInfo stays the same during this call.
     */
    public void setBackgroundUI(ImageView imageView, ClassRoomTitleBarView classRoomTitleBarView) {
        setClassBackground(imageView);
        //设置顶部时间和字体颜色
        setTopBarTimeUi(classRoomTitleBarView);
        //设置极速模式UI
        setSpeedModeUI(classRoomTitleBarView);
        //设置共享屏幕UI
        setShareScreenUI(classRoomTitleBarView);
        //设置topbar 右侧ui
        setTopRightUI(classRoomTitleBarView);
        //设置topbar UI
        setTitleBarColor(classRoomTitleBarView);
    }

    /**
     * Does not read RoomInfo. An image takes priority over a color, and when an image is given,
     * rootView's background is left as it is. With an empty ossImage and an empty pureColor, the
     * root turns black.
     */
    public void setBackgroundUI(View rootView, ImageView imageView, String ossImage, String pureColor) {
        if (TextUtils.isEmpty(ossImage)) {
            if (TextUtils.isEmpty(pureColor)) {
                rootView.setBackgroundColor(Color.parseColor("#000000"));
                return;
            }
            rootView.setBackgroundColor(Color.parseColor(pureColor));
        } else {
            Glide.with(imageView).setDefaultRequestOptions(new RequestOptions().fitCenter()).load(ossImage).into(imageView);
        }
    }

    public void setClassBackground(final ImageView imageView) {
        // Black is set first, so something is shown while Glide loads and also when the early
        // return below applies.
        imageView.setBackgroundResource(R.color.black);
        String backgroundimg = RoomInfo.getInstance().getBackgroundimg();
        // In a customized build with room type 0, the background stays plain black and no image or
        // color is applied.
        if (Constant.IS_CUSTOMZIED && RoomInfo.getInstance().getRoomType() == 0) {
            return;
        }
        if (TextUtils.isEmpty(backgroundimg)) {
            TKLog.d(TAG, "setBackgroundColor:");
            imageView.setBackgroundColor(Color.parseColor(getBackgroundColor()));
        } else {
            TKLog.d(TAG, "setBackgroundImage:" + backgroundimg);
            // Both callbacks return false, so Glide still updates the target itself after the
            // listener runs.
            Glide.with(imageView).setDefaultRequestOptions(new RequestOptions().fitCenter()).load(backgroundimg).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The retry is posted, not called directly, so the new request does not start
                    // inside the failing request's callback.
                    handler.post(() -> onErrorReLoadBackground(imageView));
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // On success, the failure count is reset and removeCallbacksAndMessages(null)
                    // drops any retry still queued on this handler.
                    reload = 0;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Trace of repeated failures: failures one to three raise reload to 1, 2 and 3, and each
     * schedules another load. The fourth failure raises it to 4, resets it to 0 and falls back to
     * a color, so there are four load attempts in total.
     */
    public void onErrorReLoadBackground(ImageView imageView) {
        reload++;
        if (reload <= 3) {
            // Posting to the view's queue runs setClassBackground again, which restarts from the
            // black background and the same image URL.
            imageView.post(() -> setClassBackground(imageView));
        } else {
            reload = 0;
            // A configured background color wins in both branches. Without one, mode 1 falls back
            // to white and any other mode falls back to black.
            if (isDeepColorMode() == 1) {
                imageView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor()) ? "#ffffff" : RoomInfo.getInstance().getBackgroundcolor()));
            } else {
                imageView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor()) ? "#000000" : RoomInfo.getInstance().getBackgroundcolor()));
            }
        }
    }

    /**
     * Report button rules: if reporting is configured and the user is not patrol or parent, it is
     * shown, unless help is hidden and the user is an auditor, student or spectator. Patrol and
     * parent users see it only when app patrol reporting is allowed.
     */
    public void setTopRightUI(ClassRoomTitleBarView classRoomTitleBarView) {
        //配置是否显示举报
        if (RoomControler.isShowReportProblem() && !TKUserUtil.mySelf_isPatrolAndParent()) {
            //学生隐藏举报的ui不显示
            if (RoomControler.isHideShowHelp() && (TKUserUtil.mySelf_isAuditors() || TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator())) {
                classRoomTitleBarView.ivReportProblem.setVisibility(View.GONE);
            } else {
                classRoomTitleBarView.ivReportProblem.setVisibility(View.VISIBLE);
            }
        } else {
            //判断巡课是否展示举报控件
            if (RoomControler.allowAppPatrolReport() && TKUserUtil.mySelf_isPatrolAndParent()) {
                classRoomTitleBarView.ivReportProblem.setVisibility(View.VISIBLE);
            } else {
                classRoomTitleBarView.ivReportProblem.setVisibility(View.GONE);
            }
        }
        boolean parent = TKUserUtil.mySelf_isParent();
        boolean hideNetworkAndRefresh = RoomControler.isHideNetworkAndRefresh();
        /**
         * 网络质量以及线路切换
         *  默认显示，家长不显示
         *  配置显示 所有人都不显示
         * */
        classRoomTitleBarView.llyt_net_line.setVisibility(parent|| hideNetworkAndRefresh ? View.GONE : View.VISIBLE);
        // Parents never see the network line or refresh controls, and the hide setting removes
        // them for every role.
        classRoomTitleBarView.ivRefreshRoom.setVisibility(parent|| hideNetworkAndRefresh ? View.GONE :View.VISIBLE );
        // Only mode 0 selects this grey set with light #F2F2F2 text. Any other value, for example
        // 2, selects the black set below.
        if (isDeepColorMode() == 0){
            classRoomTitleBarView.ivFocusMode.setBackgroundResource(R.drawable.focusmode);
            classRoomTitleBarView.ivRefreshRoom.setBackgroundResource(R.drawable.tk_img_force_refresh);
            classRoomTitleBarView.ivChangeNetLine.setBackgroundResource(R.drawable.tk_img_change_net_line);
            classRoomTitleBarView.iv_arrow_net.setImageResource(R.drawable.tk_arrow_down);
            classRoomTitleBarView.iv_time_arrow.setImageResource(R.drawable.tk_arrow_down);
            classRoomTitleBarView.ivReportProblem.setBackgroundResource(R.drawable.tk_report_problem_grey);
            classRoomTitleBarView.cb_member_list.setBackgroundResource(R.drawable.tk_selector_member_list_grey);
            classRoomTitleBarView.cb_file_person_media_list.setBackgroundResource(R.drawable.tk_selector_file_person_media_list_grey);
            classRoomTitleBarView.share.setBackgroundResource(R.drawable.tk_selector_share_grey);
            // cb_tool_case and cb_control are reached through the class, so they are static
            // members of ClassRoomTitleBarView shared by all instances, not fields of the
            // argument.
            ClassRoomTitleBarView.cb_tool_case.setBackgroundResource(R.drawable.tk_selector_tool_case_grey);
            classRoomTitleBarView.cb_layout.setBackgroundResource(R.drawable.tk_selector_layout_case);
            ClassRoomTitleBarView.cb_control.setBackgroundResource(R.drawable.tk_selector_control_grey);
            classRoomTitleBarView.img_status.setBackgroundResource(R.drawable.tk_selector_record_grey);
            classRoomTitleBarView.cb_choose_photo.setBackgroundResource(R.drawable.tk_selector_choose_photo_grey);
            classRoomTitleBarView.eye_protection.setBackgroundResource(R.drawable.tk_selector_eye_protection_grey);
            classRoomTitleBarView.cb_setting.setBackgroundResource(R.drawable.tk_selector_setting_protection_grey);
            classRoomTitleBarView.img_back.setImageResource(R.drawable.icon_back_grey);
            classRoomTitleBarView.flipCamera.setImageResource(R.drawable.tk_flip_camera_grey);
            classRoomTitleBarView.playBackList.setBackgroundResource(R.drawable.tk_selector_playback_list_grey);
            classRoomTitleBarView.iv_actionbar_notice.setBackgroundResource(R.drawable.tk_ic_notice_grey);
            // A six-digit value like #F2F2F2 is parsed as opaque RGB.
            classRoomTitleBarView.tv_actionbar_notice.setTextColor(Color.parseColor("#F2F2F2"));
            classRoomTitleBarView.tk_line_name.setTextColor(Color.parseColor("#F2F2F2"));
            classRoomTitleBarView.view_actionbar_item_notice_line.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }else {
            classRoomTitleBarView.ivFocusMode.setBackgroundResource(R.drawable.focusmode_gray);
            classRoomTitleBarView.ivRefreshRoom.setBackgroundResource(R.drawable.tk_img_force_refresh_gray);
            classRoomTitleBarView.ivChangeNetLine.setBackgroundResource(R.drawable.tk_img_change_net_line_gray);
            classRoomTitleBarView.iv_arrow_net.setImageResource(R.drawable.tk_arrow_down_grey);
            classRoomTitleBarView.iv_time_arrow.setImageResource(R.drawable.tk_arrow_down_grey);
            classRoomTitleBarView.ivReportProblem.setBackgroundResource(R.drawable.tk_report_problem_black);
            classRoomTitleBarView.img_status.setBackgroundResource(R.drawable.tk_selector_record_black);
            classRoomTitleBarView.cb_member_list.setBackgroundResource(R.drawable.tk_selector_member_list_black);
            classRoomTitleBarView.cb_file_person_media_list.setBackgroundResource(R.drawable.tk_selector_file_person_media_list_black);
            classRoomTitleBarView.share.setBackgroundResource(R.drawable.tk_selector_share_black);
            ClassRoomTitleBarView.cb_tool_case.setBackgroundResource(R.drawable.tk_selector_tool_case_black);
            classRoomTitleBarView.cb_layout.setBackgroundResource(R.drawable.tk_selector_layout_case_black);
            ClassRoomTitleBarView.cb_control.setBackgroundResource(R.drawable.tk_selector_control_black);
            classRoomTitleBarView.cb_choose_photo.setBackgroundResource(R.drawable.tk_selector_choose_photo_black);
            classRoomTitleBarView.eye_protection.setBackgroundResource(R.drawable.tk_selector_eye_protection_black);
            classRoomTitleBarView.cb_setting.setBackgroundResource(R.drawable.tk_selector_setting_protection_black);
            classRoomTitleBarView.img_back.setImageResource(R.drawable.icon_back_black);
            classRoomTitleBarView.flipCamera.setImageResource(R.drawable.tk_flip_camera_black);
            classRoomTitleBarView.playBackList.setBackgroundResource(R.drawable.tk_selector_playback_list_black);
            classRoomTitleBarView.iv_actionbar_notice.setBackgroundResource(R.drawable.tk_ic_notice_deepcolor);
            // Eight-digit values are ARGB, so #FF232325 is fully opaque.
            classRoomTitleBarView.tv_actionbar_notice.setTextColor(Color.parseColor("#FF232325"));
            classRoomTitleBarView.tk_line_name.setTextColor(Color.parseColor("#FF232325"));
            // The alpha of 0x80 is 128 of 255, so the divider line is drawn at about half opacity.
            classRoomTitleBarView.view_actionbar_item_notice_line.setBackgroundColor(Color.parseColor("#80232325"));
        }
    }

    public void setSpeedModeUI(ClassRoomTitleBarView classRoomTitleBarView) {
        if (isDeepColorMode() == 0) {
            // cb_speed_mode is a static member of ClassRoomTitleBarView, so the argument is not
            // used to find it.
            ClassRoomTitleBarView.cb_speed_mode.setBackgroundResource(R.drawable.tk_select_speed_grey);
        } else {
            ClassRoomTitleBarView.cb_speed_mode.setBackgroundResource(R.drawable.tk_select_speed_black);
        }
    }

    public void setShareScreenUI(ClassRoomTitleBarView classRoomTitleBarView) {
        if (isDeepColorMode() == 0) {
            // Mode 0 gets the light share screen selector, and every other mode gets the black
            // one.
            classRoomTitleBarView.ivShareScreen.setBackgroundResource(R.drawable.tk_select_screen_share_light);
        } else {
            classRoomTitleBarView.ivShareScreen.setBackgroundResource(R.drawable.tk_select_screen_share_black);
        }
    }

    //重新设置上课时间控件显示和隐藏
    public void setTimeVisibility(ClassRoomTitleBarView classRoomTitleBarView, int view) {
        // view is a View visibility constant such as View.VISIBLE or View.GONE. It is applied to
        // hour, separator, minute, separator and second, and the _online counterparts are not
        // touched.
        classRoomTitleBarView.txt_hour.setVisibility(view);
        classRoomTitleBarView.txt_mao_01.setVisibility(view);
        classRoomTitleBarView.txt_min.setVisibility(view);
        classRoomTitleBarView.txt_mao_02.setVisibility(view);
        classRoomTitleBarView.txt_ss.setVisibility(view);
    }

    //从上课界面读取配置文件中topbar的颜色
    private void setTitleBarColor(ClassRoomTitleBarView classRoomTitleBarView) {
        // The header color is applied only when it is longer than 6 characters. "#1A1A1A" (7
        // characters) is applied, while "FFFFFF" or "#FFF" is skipped and the title bar keeps its
        // current background.
        if (!TextUtils.isEmpty(RoomInfo.getInstance().getHeaderBackgroundColor())) {
            if (RoomInfo.getInstance().getHeaderBackgroundColor().length() > 6) {
                classRoomTitleBarView.title_bar_parent.setBackgroundColor(Color.parseColor(RoomInfo.getInstance().getHeaderBackgroundColor()));
            }
        }
    }

    public void setTopBarTimeUi(ClassRoomTitleBarView classRoomTitleBarView) {
        // The colors are resolved through the title bar's own Context. Context.getColor(int) needs
        // API level 23 or higher.
        Context context = classRoomTitleBarView.tv_statue.getContext();
        // Only mode 1 gets the dark #232325 text. Mode 0 and any other value use the light F2F2F2
        // set in the else branch.
        if (isDeepColorMode() == 1) {
            classRoomTitleBarView.txt_hour.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_mao_01.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_min.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_mao_02.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_ss.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_hour_online.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_mao_01_online.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_min_online.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_mao_02_online.setTextColor(context.getColor(R.color.color_232325));
            classRoomTitleBarView.txt_ss_online.setTextColor(context.getColor(R.color.color_232325));
            // Once the class has begun, the clock digits are shown, the status text is hidden and
            // the clock icon turns green. Before that, only the status text is recolored and no
            // visibility is changed.
            if (RoomSession.isClassBegin) {
                setTimeVisibility(classRoomTitleBarView, View.VISIBLE);
                classRoomTitleBarView.tv_statue.setVisibility(View.GONE);
                classRoomTitleBarView.view_statue.setBackgroundResource(R.drawable.tk_classing_clock_green);
            } else {
                classRoomTitleBarView.tv_statue.setTextColor(context.getColor(R.color.color_232325));
                classRoomTitleBarView.view_statue.setBackgroundResource(R.drawable.tk_classing_clock_red);
            }
            classRoomTitleBarView.iv_online_number.setImageResource(R.drawable.tk_icon_people_deepcolor);
            // The alpha 0xCC is 204 of 255, about 80% opacity.
            classRoomTitleBarView.tv_online_number.setTextColor(Color.parseColor("#CC303030"));
        } else {
            classRoomTitleBarView.txt_hour.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_mao_01.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_min.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_mao_02.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_ss.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_hour_online.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_mao_01_online.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_min_online.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_mao_02_online.setTextColor(context.getColor(R.color.color_F2F2F2));
            classRoomTitleBarView.txt_ss_online.setTextColor(context.getColor(R.color.color_F2F2F2));
            if (RoomSession.isClassBegin) {
                setTimeVisibility(classRoomTitleBarView, View.VISIBLE);
                classRoomTitleBarView.tv_statue.setVisibility(View.GONE);
                classRoomTitleBarView.view_statue.setBackgroundResource(R.drawable.tk_classing_clock_grey);
            } else {
                classRoomTitleBarView.tv_statue.setTextColor(context.getColor(R.color.color_F2F2F2));
                classRoomTitleBarView.view_statue.setBackgroundResource(R.drawable.tk_unclassing_clock_grey);
            }
            classRoomTitleBarView.iv_online_number.setImageResource(R.drawable.tk_icon_people_grey);
            // In the light variant, the online count text uses the same opaque #F2F2F2 as the
            // clock digits.
            classRoomTitleBarView.tv_online_number.setTextColor(Color.parseColor("#F2F2F2"));
        }
    }

    /**
     * Registered through setDownloadCallBack and kept in the singleton, so it outlives the screen
     * that set it until it is replaced.
     */
    public interface DownloadCallBack {
        void onSuccess();
    }
}
