package com.zalnotra.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

/**
 * Shared helpers of the classroom screens: confirmation dialogs, device checks, touch geometry
 * and loose value checks.
 */
public class Tools {

    /** Called when the confirm button of a dialog is pressed. */
    public interface OnDialogClick {
        void dialog_ok(Dialog dialog);
    }

    /** Called for the confirm and the cancel button of a two-button dialog. */
    public interface OnDialogClickListener {
        void dialog_ok(Dialog dialog);

        void dialog_cancle(Dialog dialog);
    }

    private static Dialog oralRedoDialog;
    private static Dialog oralFailDialog;

    /** Sony phones are left out of the vendor verifier hook. */
    public static boolean phoneIsSony(Application application) {
        return "sony".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A tablet: the screen size class is large or larger. */
    public static boolean isPad() {
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return DeviceUtil.isPad(context);
    }

    /** True for a Boolean true, the strings "true"/"1" and a non-zero number. */
    public static boolean isTure(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value instanceof String && ("true".equalsIgnoreCase((String) value) || "1".equals(value));
    }

    /** True when the media file type is a video (played with a picture), false for audio. */
    public static boolean isMp4(String filetype) {
        return "mp4".equalsIgnoreCase(filetype) || "webm".equalsIgnoreCase(filetype) || "wmv".equalsIgnoreCase(filetype);
    }

    /** True when the touch lies inside the view's area on the screen. */
    public static boolean isInView(MotionEvent event, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /** Distance between the first two fingers of a touch. */
    public static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Version of the classroom UI, as the crash report names it. */
    public static String getVersion() {
        return TKRoomManager.VERSION;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static Dialog showDialog(Context context, int title, String message, OnDialogClick click) {
        return showDialog(context, title, message, context.getString(R.string.cancel), context.getString(R.string.OK), click);
    }

    public static Dialog showDialog(Context context, int title, String message, String cancel, String ok, OnDialogClick click) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(cancel, null)
                .setPositiveButton(ok, (d, which) -> click.dialog_ok((Dialog) d)), null);
    }

    /** Two buttons, each with its own call-back; okBackground (may be null) is the confirm button's background. */
    public static Dialog showDialog(Context context, int title, String message, String cancel, String ok,
                                    Drawable okBackground, OnDialogClickListener listener) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(cancel, (d, which) -> listener.dialog_cancle((Dialog) d))
                .setPositiveButton(ok, (d, which) -> listener.dialog_ok((Dialog) d)), okBackground);
    }

    public static Dialog showDialogOneButton(Context context, int title, String message, String ok, OnDialogClick click) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, (d, which) -> click.dialog_ok((Dialog) d)), null);
    }

    /** Asks to leave the classroom. */
    public static Dialog showRoomLeftDialog(Activity activity, int title, String message, OnDialogClick click) {
        return showDialog(activity, title, message, click);
    }

    /** Explains why a permission is needed; the call-back asks for it. */
    public static Dialog showPermissionDialog(Activity activity, String message, OnDialogClick click) {
        return showDialog(activity, R.string.remind, message, click);
    }

    public static void showOralFailDialog(Context context, int title, String message, OnDialogClick click) {
        HideralFailDialog();
        oralFailDialog = showDialog(context, title, message, click);
    }

    public static void showOralRedoDialog(Context context, int title, String message, OnDialogClick click) {
        HideralRedoDialog();
        oralRedoDialog = showDialog(context, title, message, click);
    }

    public static void HideralRedoDialog() {
        if (oralRedoDialog != null && oralRedoDialog.isShowing()) {
            oralRedoDialog.dismiss();
        }
        oralRedoDialog = null;
    }

    public static void HideralFailDialog() {
        if (oralFailDialog != null && oralFailDialog.isShowing()) {
            oralFailDialog.dismiss();
        }
        oralFailDialog = null;
    }

    private static Dialog show(AlertDialog.Builder builder, Drawable okBackground) {
        AlertDialog dialog = builder.create();
        dialog.show();
        if (okBackground != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(okBackground);
        }
        return dialog;
    }
}
