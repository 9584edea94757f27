/*
 * Singleton controller for the screen-sharing UI and its service binding. publishShareScreen
 * stores the activity and launches the system screen-capture consent screen with request code
 * 1002. startShareScreen takes an Intent, binds ScreenService, and once connected posts the
 * foreground notification and hands that intent to TKRoomManager to start sharing. showPopupWindow
 * shows a draggable floating bar whose stop button calls stopShareScreen, which dismisses the bar,
 * stops room sharing and unbinds the service. The stored activity is shared by all these methods,
 * and each one returns early when that activity is null, finishing or destroyed.
 */
package com.zalnotra.screenshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.ui.view.BasePopupWindow;
import com.velmeren.room.TKRoomManager;

public class ScreenSharePopupWindow implements MovePopupwindowTouchListener.onMoveListener, MovePopupwindowTouchListener.onClickListener {
    /**
     * volatile pairs with the double-checked locking in getInstance, so other threads see a fully
     * constructed instance.
     */
    private static volatile ScreenSharePopupWindow instance = null;

    private PopupWindow popupWindow;

    /**
     * Set only by publishShareScreen, then used for inflating, binding and unbinding.
     */
    private Activity activity;

    private View contentView;

    private MovePopupwindowTouchListener movePopupwindowTouchListener;

    /**
     * Replaced on each startShareScreen; stopShareScreen unbinds it only while isBind is true.
     */
    private ServiceConnection stepServiceConnection;
    private PopupWindow showTipsPop;
    private TextView textView;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    CallBack callBack;
    public interface CallBack {
        void stopShareScreen();
    }

    private ScreenSharePopupWindow() {
        // Throws if an instance already exists, so only the single creation in getInstance
        // succeeds.
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static ScreenSharePopupWindow getInstance() {
        if (instance == null) {
            synchronized (ScreenSharePopupWindow.class) {
                if (instance == null) {
                    instance = new ScreenSharePopupWindow();
                }
            }
        }

        return instance;
    }

    @SuppressLint("InflateParams")
    private void initPopupWindow() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_screen_sharing_view, null);

        // The stop button ends sharing here first, then notifies the registered callback, if there
        // is one.
        contentView.findViewById(R.id.ll_stop_share).setOnClickListener(view -> {
            stopShareScreen();
            if (callBack != null) {
                callBack.stopShareScreen();
            }
        });

        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's natural
        // size, which becomes the popup size below.
        contentView.measure(0, 0);
        // The content view is re-inflated on every call, but the PopupWindow and touch listener
        // are reused until dismiss() nulls them.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.tk_group_in);

        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, activity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setOnClickListener(this);
        }
        // The listener is built with this popup and lets the user drag it; this class's onMove and
        // onClick callbacks do nothing.
        contentView.setOnTouchListener(movePopupwindowTouchListener);
    }

    public void showPopupWindow(View button, View bottomBoardView) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // 如果有悬浮窗已经显示, 则先销毁
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        initPopupWindow();

        movePopupwindowTouchListener.setView(button);

        int[] location = new int[2];
        bottomBoardView.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        // Centers the popup over the board: with a board width of 1000 and a popup width of 300,
        // offsetX is 700, and x + 350 is used below.
        int offsetX = bottomBoardView.getMeasuredWidth() - popupWindow.getWidth();
        int offsetY = bottomBoardView.getMeasuredHeight();

        // The vertical position is the board's top edge plus the value KeyBoardUtil.dp2px returns
        // for 2f.
        popupWindow.showAtLocation(button, Gravity.NO_GRAVITY, x + offsetX / 2, y + KeyBoardUtil.dp2px(activity, 2f));
    }

    public void stopShareScreen() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Room sharing is stopped even when no popup was showing.
        TKRoomManager.getInstance().stopShareScreen();

        // isBind prevents a second unbind; the finally block clears it even when unbindService
        // throws IllegalArgumentException for a connection that is not registered.
        if (stepServiceConnection != null && isBind) {
            try {
                activity.unbindService(stepServiceConnection);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } finally {
                isBind = false;
            }
        }
    }

    public void publishShareScreen(Activity activity) {
        // The activity is stored before the validity check, so even a finishing activity replaces
        // the previous one.
        this.activity = activity;

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
        // The user's consent result is delivered to this activity's onActivityResult under request
        // code 1002.
        activity.startActivityForResult(intent, 1002);
    }

    public void showStudentShareButtonTips(View view) {
        // The tip popup and its TextView are built once on the first call and reused for every
        // later anchor view.
        if (showTipsPop == null) {
            showTipsPop = new BasePopupWindow(view.getContext());
            textView = new TextView(view.getContext());
            textView.setBackgroundResource(R.drawable.bg_ffffff_10);
            textView.setPadding(50, 30, 50, 30);
            textView.setText(R.string.tk_authorized_share_screen);
            textView.setTextSize(15);
            textView.setTextColor(view.getContext().getColor(R.color.color_232325));
            textView.measure(0, 0);
            showTipsPop.setContentView(textView);
        }

        int offsetWidth = view.getMeasuredWidth();
        // Centers the tip under the view: with a view width of 100 and a text width of 300, the x
        // offset is -150 + 50 = -100.
        showTipsPop.showAsDropDown(view, -textView.getMeasuredWidth() / 2 + offsetWidth / 2, 0);

        // Hides the tip after 3000 ms unless it was already dismissed.
        view.postDelayed(() -> {
            if (showTipsPop != null && showTipsPop.isShowing()) {
                showTipsPop.dismiss();
            }
        }, 3000);
    }

    public void dismissStudentShareTips() {
        if (showTipsPop != null && showTipsPop.isShowing()) {
            showTipsPop.dismiss();
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Nulling the popup and the listener makes the next initPopupWindow create fresh ones.
            popupWindow = null;
        }
        if (movePopupwindowTouchListener != null) {
            movePopupwindowTouchListener = null;
        }
    }

    public void destroy() {
        // Clears only the static reference, so the next getInstance builds a new object with no
        // activity or binding.
        instance = null;
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onMove(int x, int y) {
    }


    /**
     * True from a successful bindService until unbinding or a service disconnect.
     */
    boolean isBind;
    public void startShareScreen(Intent intent) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        final Intent screenServiceIntent = new Intent(activity, ScreenService.class);
        // Passes the current activity's class name so the notification reopens that activity.
        screenServiceIntent.putExtra(ScreenService.KEY, activity.getClass().getName());
        stepServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                ScreenService.LocalBinder binder = (ScreenService.LocalBinder) iBinder;
                // The foreground notification is posted before sharing starts with the intent
                // given to startShareScreen.
                binder.onNotify(screenServiceIntent, activity);
                TKRoomManager.getInstance().startShareScreen(intent);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Marks the connection as unbound so stopShareScreen skips unbindService.
                isBind = false;
            }
        };
        // bindService reports whether binding succeeded; BIND_AUTO_CREATE creates ScreenService if
        // it is not running.
        isBind = activity.bindService(screenServiceIntent, stepServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
