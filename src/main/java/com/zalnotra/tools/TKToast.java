/*
 * Builds and shows Android toasts: plain text toasts, custom black rounded text toasts, icon
 * toasts inflated from layouts, a closable top banner, and microphone-problem messages mapped from
 * short status codes. Most Activity-based methods first check that the Activity is not finishing
 * or destroyed and still has a window, and silently do nothing otherwise. Two static timestamps
 * throttle separate entry points to one toast per 2000 ms. Detaching views from a parent goes
 * through the TkVideoViewCatchUtils singleton. An optional reflection hook can wrap a toast's
 * internal handler in SafelyHandlerWarpper so that exceptions thrown while it handles messages are
 * caught.
 */
package com.zalnotra.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.Constant;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;

import java.lang.reflect.Field;

public class TKToast {
    /**
     * Time in ms of the last toast shown by customToastOnce; starts at 0, so the first call always
     * passes the 2000 ms check.
     */
    private static long oneTime;
    /**
     * Time in ms of the last toast shown by showToast(Context, String); kept separate from
     * oneTime, so the two throttles do not affect each other.
     */
    private static long twoTime;
    /**
     * Reflected fields that hook uses to reach a Toast's inner object and that object's Handler.
     */
    private static Field sField_TN;
    private static Field sField_TN_Handler;
    private static String oldMsg;

    /**
     * Reads the Toast's inner object through sField_TN, then its Handler through
     * sField_TN_Handler, and replaces that Handler with a wrapper around it; any reflection
     * failure is swallowed and the toast is left unchanged.
     */
    private static void hook(Toast t) {
        try {
            Object tn = sField_TN.get(t);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception e) {
        }
    }


    /**
     * Shows a plain toast; a null context shows nothing, and an Activity context only shows while
     * the Activity is still alive and has a window.
     */
    public static void showToast(Context context, CharSequence string, int duration) {
        if (context!=null){
            if (context instanceof Activity){
                Activity activity = (Activity) context;
                if (activity.isFinishing()||activity.isDestroyed()||activity.getWindow()==null){
                    return;
                }
            }

            Toast.makeText(context, string, duration).show();
        }
    }

    public static void showToast(Context context, int resultId, int duration) {
        if (context!=null){
            if (context instanceof Activity){
                Activity activity = (Activity) context;
                if (activity.isFinishing()||activity.isDestroyed()||activity.getWindow()==null){
                    return;
                }
            }

            // The resource id is resolved to text here, so an unknown id throws from getText
            // rather than showing an empty toast.
            Toast.makeText(context, context.getResources().getText(resultId),
                    duration).show();
        }
    }

    /**
     * Resource variant with the short duration.
     */
    public static void showToast(Context context, int resultId) {
        showToast(context, resultId, Toast.LENGTH_SHORT);
    }

    /**
     * Throttled: for example, a toast shown at t=1000 sets twoTime to 1000; a call at t=2500 (1500
     * ms later) is dropped, and a call at t=3100 is shown. This variant does no Activity state
     * check.
     */
    public static void showToast(Context context, String string) {

        if (System.currentTimeMillis() - twoTime < 2000) {
            return;
        }
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        // Updated only after a toast is shown, so the 2000 ms window counts from the last shown
        // toast, not from the last call.
        twoTime = System.currentTimeMillis();
    }
 
    /**
     * Builds a TextView by hand and uses it as the toast's view, centred on screen, with white 15
     * sp text on a black background.
     */
    public static void customToast(Context aContext , String msg) {
        Activity activity = (Activity) aContext;
        if (activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()&&activity.getWindow()!=null){
            Toast toast = new Toast(aContext);
            TextView tv = new TextView(aContext);
            tv.setText(msg);

            tv.setTextColor(Color.WHITE);
            // Opaque black background with a 6 px corner radius.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor( 0xFF000000);
            drawable.setCornerRadius(6);
            // 把背景设置进去
            tv.setBackground(drawable);
            tv.setTextSize(15);
            // Padding values are raw pixels, so the spacing changes with screen density.
            tv.setPadding(30, 20, 50, 20);
            if (tv.getParent() != null) {
                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
            }
            toast.setView(tv);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // 0 is the value of Toast.LENGTH_SHORT.
            toast.setDuration(0);
            toast.show();
        }

    }

    /**
     * Same view as customToast, but with duration 1, the value of Toast.LENGTH_LONG.
     */
    public static void customToastFiveSecond(Context aContext , String msg,int second) {
        Activity activity = (Activity) aContext;
        if (activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()&&activity.getWindow()!=null){
            Toast toast = new Toast(aContext);
            TextView tv = new TextView(aContext);
            tv.setText(msg);
            tv.setTextColor(Color.WHITE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor( 0xFF000000);
            drawable.setCornerRadius(6);
            tv.setBackground(drawable);
            tv.setTextSize(15);
            tv.setPadding(30, 20, 50, 20);

            if (tv.getParent() != null) {
                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
            }
            toast.setView(tv);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(1);
            toast.show();
        }

    }

    /**
     * Same black centred toast, but the caller's duration is passed unchanged to setDuration.
     */
    public static void customTimeToast(Context aContext , String msg,int duration) {
        Activity activity = (Activity) aContext;
        if (activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()){
            if (activity.getWindow()!=null){
                Toast toast = new Toast(aContext);
                TextView tv = new TextView(aContext);
                tv.setText(msg);

                tv.setTextColor(Color.WHITE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor( 0xFF000000);
                drawable.setCornerRadius(6);
                // 把背景设置进去
                tv.setBackground(drawable);
                tv.setTextSize(15);
                tv.setPadding(30, 20, 50, 20);
                if (tv.getParent() != null) {
                    TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
                }
                toast.setView(tv);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(duration);
                toast.show();
            }

            }

    }

    /**
     * Like customToast, but throttled by oneTime: a toast shown at t=5000 blocks calls until
     * t=7000.
     */
    public static void customToastOnce(Context aContext , String msg) {
        Activity activity = (Activity) aContext;
        if (activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()&&activity.getWindow()!=null) {
            // Inside the 2000 ms window nothing is shown and oneTime is left unchanged, so
            // repeated calls do not extend the window.
            if (System.currentTimeMillis() - oneTime < 2000) {

            } else {
                TextView tv = new TextView(aContext);
                tv.setText(msg);

                tv.setTextColor(Color.WHITE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor( 0xFF000000);
                drawable.setCornerRadius(6);
                // 把背景设置进去
                tv.setBackground(drawable);
                tv.setTextSize(15);
                tv.setPadding(30, 20, 50, 20);
                Toast toast = new Toast(aContext);
                if (tv.getParent() != null) {
                    TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
                }
                toast.setView(tv);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(0);
                toast.show();
                oneTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Needs only a non-null context, with no Activity state check, and places the toast near the
     * top below the toolbar.
     */
    public static void customToastTop(Context aContext, String msg) {
        if (aContext == null) {
            return;
        }
        Toast toast = new Toast(aContext);
        TextView tv = new TextView(aContext);
        tv.setText(msg);

        tv.setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor( 0xFF000000);
        drawable.setCornerRadius(6);
        // 把背景设置进去
        tv.setBackground(drawable);
        tv.setTextSize(15);
        // Vertical offset from the top edge: toolbar height plus 30 dp converted to pixels, for
        // example 120 + 90 = 210 px if dp2px returns 90.
        int h  = Constant.toolBarHeight + KeyBoardUtil.dp2px(aContext, 30);
        tv.setPadding(50, 20, 50, 20);
        if (tv.getParent() != null) {
            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
        }
        toast.setView(tv);
        toast.setGravity(Gravity.TOP, 0, h);
        toast.setDuration(0);
        toast.show();
    }

    /**
     * Centred toast with a message icon drawn to the left of the text, using the drawable
     * background tk_round_toast_black instead of a GradientDrawable.
     */
    public static void customImageToast(Context aContext , String msg) {
        Activity activity = (Activity) aContext;
        if (activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()&&activity.getWindow()!=null) {
            Toast toast = new Toast(aContext);
            TextView tv = new TextView(aContext);
            tv.setText(msg);

            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.tk_round_toast_black);
            tv.setTextSize(15);
            tv.setPadding(32, 32, 32, 32);
            Drawable img = aContext.getResources().getDrawable(
                    R.drawable.tk_ic_message);
            // setCompoundDrawables draws only within the drawable's bounds, so the bounds are set
            // to the icon's minimum size first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv.setCompoundDrawables(img, null, null, null);
            tv.setCompoundDrawablePadding(24);

            if (tv.getParent() != null) {
                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
            }
            toast.setView(tv);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(0);
            toast.show();
        }

    }

    /**
     * 带图标的提示
     */
    public static void showImageToast(Context aContext , String msg, int resId) {
        // Inflates tk_layout_toast_view, fills its icon with resId and its text with msg, and
        // shows it centred with the long duration.
        Activity activity = (Activity) aContext;
        if (activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()&&activity.getWindow()!=null) {
            Toast toast = new Toast(aContext);
            // With a null root, the layout's root layout parameters are not applied.
            View view = LayoutInflater.from(aContext).inflate(R.layout.tk_layout_toast_view, null);
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon_tk_toast);
            TextView tv_msg_tk_toast = (TextView) view.findViewById(R.id.tv_msg_tk_toast);

            icon.setImageResource(resId);
            tv_msg_tk_toast.setText(msg);
            if (view.getParent() != null) {
                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(view);
            }
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * 顶部可关闭的问题提示
     */
    public static void showProblemToast(Context aContext, String msg) {
        Activity activity = (Activity) aContext;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.getWindow() != null) {
            Toast toast = new Toast(aContext);
            View view = LayoutInflater.from(aContext).inflate(R.layout.tk_layout_problem_toast_view, null);
            ImageView tk_iv_close = (ImageView) view.findViewById(R.id.tk_iv_close);
            TextView tk_tv_content = (TextView) view.findViewById(R.id.tk_tv_content);


            // An empty message leaves whatever text the layout defines.
            if (!msg.isEmpty()) {
                tk_tv_content.setText(msg);
            }
            // The close icon cancels this toast from its click listener, which captures the local
            // toast.
            tk_iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toast.cancel();
                }
            });

            if (view.getParent() != null) {
                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(view);
            }
            toast.setView(view);
            // Shown at the top, offset downward by a value ScreenScale scales from 44.
            toast.setGravity(Gravity.TOP, 0, ScreenScale.getScaleValueByWidth(aContext, 44));
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 麦克风设备异常提示
     */
    public static void showDeviceProblemToastAudio(Context aContext,String msg){
        // Returns without showing anything when there is no context or the status code is null or
        // empty.
        if(aContext==null||StringUtils.isEmpty(msg)){
            return;
        }

        String finalMsg = "";
        // Maps a status code to a localized string; any code other than the four listed leaves
        // finalMsg empty, so an empty toast is shown.
        switch (msg){
            case "undetect":
                finalMsg = aContext.getString(R.string.tk_device_have_no_permissions);
                break;
            case "occupied":
                finalMsg = aContext.getString(R.string.tk_device_occupied);
                break;
            case "interrupt":
                finalMsg = aContext.getString(R.string.tk_device_interrupt);
                break;
            case "abnormal":
                finalMsg = aContext.getString(R.string.tk_device_abnormal);
                break;
        }

        Toast toast = new Toast(aContext);
        TextView tv = new TextView(aContext);
        tv.setText(finalMsg);

        tv.setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor( 0xFF000000);
        drawable.setCornerRadius(6);
        // 把背景设置进去
        tv.setBackground(drawable);
        tv.setTextSize(15);
        int h  = Constant.toolBarHeight + KeyBoardUtil.dp2px(aContext, 30);
        tv.setPadding(50, 20, 50, 20);
        if (tv.getParent() != null) {
            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tv);
        }
        toast.setView(tv);
        // With CENTER gravity, h moves the toast down from the centre by toolbar height plus 30
        // dp.
        toast.setGravity(Gravity.CENTER, 0, h);
        toast.setDuration(0);
        toast.show();
    }

    /**
     * Handler that forwards handleMessage to the wrapped Handler and catches exceptions. Messages
     * that carry a Runnable are run by this wrapper's own dispatch and never reach this
     * handleMessage.
     */
    private static class SafelyHandlerWarpper extends Handler {
        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Exceptions from the wrapped Handler are printed and not rethrown, so message
                // processing goes on.
                impl.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
