/*
 * Shows a transparent loading screen while the app moves between class layouts. onCreate first
 * clears any fixed orientation for translucent windows and turns off the enter animation. It then
 * sizes the spinner for pad or phone, picks the message from statuetype, and finishes the
 * one-to-many, one-to-one and live class activities. One second later the handler rebuilds the
 * join parameters from saved preferences and asks RoomClient to join. The activity registers with
 * FinishActivityManager and publishes itself in m_Activity so other code can close it through
 * finsh. Permission results set the local user's audio and video flags before RoomClient finishes
 * joining.
 */
package com.zalnotra.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.CustomizedManage;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.SkinTool;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 切换尺寸时展示的透明页面
 */
public class TransparentActivity extends Activity {
    private RelativeLayout re_loading;
    private TextView tv_load;
    /**
     * Any value other than 1 or 2, including the default 0, shows the generic joining text.
     */
    private int statuetype = 0; //joinClassroom - 1: 加入大班课, 2: 加入小班课
    /**
     * Holds the most recently created instance; it is assigned at the end of onCreate.
     */
    public static TransparentActivity m_Activity;


    /**
     * Built during field initialization, so it uses the creating thread's looper, normally the
     * main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Reads the "RoomNuberAndNick" preferences in mode 0; a missing key becomes
                    // "".
                    String userNick = getSharedPreferences("RoomNuberAndNick",0).getString("userName", "");
                    String roomNumber = getSharedPreferences("RoomNuberAndNick",0).getString("parentSerial","");
                    Map<String, Object> roomJoinStudentMap = new HashMap<String, Object>();
                    roomJoinStudentMap.put("host", RoomClient.webServer);
                    // The port is always 443; the host comes from RoomClient.webServer.
                    roomJoinStudentMap.put("port", 443);
                    roomJoinStudentMap.put("serial", roomNumber);
                    roomJoinStudentMap.put("nickname", userNick);
                    roomJoinStudentMap.put("clientType","2");
                    roomJoinStudentMap.put("userrole",2);
                    roomJoinStudentMap.put("isRequirePassword","1");
                    roomJoinStudentMap.put("userid", getSharedPreferences("RoomNuberAndNick",0).getString("userId",""));

                    RoomClient.getInstance().joinRoom(TransparentActivity.this, roomJoinStudentMap);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the orientation field is already cleared when the
        // framework's onCreate runs.
        hookOrientation(this);
        super.onCreate(savedInstanceState);
        // Registered so that finsh and other callers can finish it by class.
        FinishActivityManager.getManager().addActivity(this);

        //在创建Activity之前关闭转场动画
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        Explode explode = new Explode();
        // A 1 ms explode makes the enter transition effectively instant.
        explode.setDuration(1);
        getWindow().setEnterTransition(explode);

        setContentView(R.layout.activity_transparent);
        tv_load = (TextView)findViewById(R.id.tv_load);
        re_loading = (RelativeLayout) findViewById(R.id.re_loading);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);

        SkinTool.getmInstance().setLoadingSkin(this,loadingImageView);

        re_loading.setVisibility(View.VISIBLE);

        // Pads get a 75 dp spinner with 15 sp text; phones get a 100 dp spinner and keep the
        // layout's text size.
        if (Tools.isPad()) {
            RelativeLayout.LayoutParams reloading_layout = (RelativeLayout.LayoutParams) loadingImageView
                    .getLayoutParams();
            reloading_layout.width = KeyBoardUtil.dp2px(this, 75);
            reloading_layout.height = KeyBoardUtil.dp2px(this, 75);
            loadingImageView.setLayoutParams(reloading_layout);
            tv_load.setTextSize(15);
        } else {
            RelativeLayout.LayoutParams reloading_layout = (RelativeLayout.LayoutParams) loadingImageView
                    .getLayoutParams();
            reloading_layout.width = KeyBoardUtil.dp2px(this, 100);
            reloading_layout.height = KeyBoardUtil.dp2px(this, 100);
            loadingImageView.setLayoutParams(reloading_layout);
        }

        statuetype = getIntent().getIntExtra("statuetype", 0);
        if(statuetype == 1){
            tv_load.setText(R.string.jumping_to_large_class);
        }else if(statuetype == 2){
            tv_load.setText(R.string.jumping_to_small_class);
        }else{
            tv_load.setText(R.string.joining_classroom_home);
        }

        //销毁1v1\大班课
        FinishActivityManager.getManager().finishActivity(CustomizedManage.getInstance().getOnetoMany());
        // The class screens are closed here, so none remain when the delayed join starts.
        FinishActivityManager.getManager().finishActivity(CustomizedManage.getInstance().getOnetoOne());
        FinishActivityManager.getManager().finishActivity(CustomizedManage.getInstance().getOnetoLive());

        // The join waits 1000 ms; onDestroy removes pending messages, so the join never fires
        // after this activity is destroyed.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        m_Activity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The spinner is hidden once the screen is no longer visible.
        re_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * API26以上修复方向异常
     */
    public static void hookOrientation(Activity activity){
        // Acts only for apps targeting API 26 or higher, and only when the theme is translucent or
        // floating.
        if(activity.getApplicationInfo().targetSdkVersion >= 26){
            if (isTranslucentOrFloating(activity)) {
                fixOrientation(activity);
            }
        }
    }

    /**
     * SCREEN_ORIENTATION_UNSPECIFIED - 未指定，由设备决定
     * SCREEN_ORIENTATION_LANDSCAPE - 横屏
     * SCREEN_ORIENTATION_PORTRAIT - 竖屏
     * SCREEN_ORIENTATION_USER - 用户选择，用户看到的方向由用户偏好决定
     * SCREEN_ORIENTATION_BEHIND - 与Activity栈相邻的Activity保持的方向一致
     * SCREEN_ORIENTATION_SENSOR - 由物理感应器确定，用户旋转设备所看到的方向由设备的物理感应器决定
     * SCREEN_ORIENTATION_NOSENSOR - 由物理感应器确定，但是不使用物理感应器，即按照设备默认的方式旋转，但不会受到旋转限制影响
    */
    private static void fixOrientation(Activity activity){
        try{
            // Sets Activity's private mActivityInfo to unspecified orientation through reflection;
            // any failure is logged and the orientation stays as declared.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(activity);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断透明Activity或者具备浮动属性Activity
     * @param activity
     * @return
     */
    private static boolean isTranslucentOrFloating(Activity activity){
        boolean isTranslucentOrFloating = false;
        try{
            // Reads the internal Window styleable array, resolves it against this activity's theme
            // and calls ActivityInfo's hidden static isTranslucentOrFloating. Any exception leaves
            // the result false, so hookOrientation then does nothing.
            Field styleableField = Class.forName("com.android.internal.R$styleable").getDeclaredField("Window");
            styleableField.setAccessible(true);
            int[] styleableRes = (int[]) styleableField.get(null);
            final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            try {
                Method m = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            } finally {
                ta.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    public void finsh(){
        // Finishes through the manager by class, not through this instance.
        FinishActivityManager.getManager().finishActivity(TransparentActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            // A null token removes every pending message, including the delayed join.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (m_Activity == this) {
            m_Activity = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays. A grant sets the matching flag to true
        // and a denial leaves it unchanged; the join continues either way.
        for (int i = 0; i < permissions.length; i++){
            if (permissions[i].equals(Manifest.permission.CAMERA)){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKUserUtil.mySelf().setHasVideo(true);
                }
            }else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    TKUserUtil.mySelf().setHasAudio(true);
                }
            }
        }

        RoomClient.getInstance().checkPermissionsFinishJoinRoom(this);
    }
}
