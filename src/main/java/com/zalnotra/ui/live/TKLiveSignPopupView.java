/*
 * Shows a centered sign-in dialog with a prompt, an arc progress that counts down, and a sign-in
 * button. setSignData must run before show: it stores the model, works out the remaining time, and
 * builds a CountDownTimer. show starts that timer, and the timer closes the dialog when it runs
 * out. Tapping the button sends one sign-in request at a time. On success it saves the flag, sends
 * a signaling message, closes the dialog and shows a toast; on failure only a toast appears.
 */
package com.zalnotra.ui.live;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveSignalingApi;
import com.zalnotra.ui.live.model.TKSignInModel;
import com.zalnotra.utils.SharePreferenceUtil;

public class TKLiveSignPopupView extends Dialog {

    private TKSignInModel model;
    private TKArcProgress mProgressView;
    private View mView;
    private CountDownTimer mCountDownTimer;
    private TextView mSignBtn;
    private TextView mDescTv;
    private Context mContext;
    /**
     * Set on tap and cleared in both request callbacks, so further taps send nothing while a
     * request is pending.
     */
    private boolean isSigning;//是否正在签到

    public TKLiveSignPopupView(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }

    public TKLiveSignPopupView(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;

        initWindowView();
        initView();
        initListener();
    }

    private void initWindowView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_signin, null);
        setContentView(mView);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // A touch outside does not close the dialog; it closes through dismissPopup, which the
        // timer and a successful sign-in both call.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mSignBtn = (TextView) mView.findViewById(R.id.tv_live_sign_btn);
        mProgressView = (TKArcProgress) mView.findViewById(R.id.progress_live_sign);
        mDescTv = (TextView) mView.findViewById(R.id.tv_live_sign_desc);
    }


    public void setSignData(TKSignInModel model, long endtime, boolean isService) {
        this.model = model;
        mDescTv.setText(model.getPrompt());

        // getTimer is in milliseconds, while serviceTime and endtime are in seconds, hence the *
        // 1000. Example: timer 30000 with isService and serviceTime 10 s past endtime gives 30000
        // + 950 - 10000 = 20950 ms against a max of 30, so the arc starts near 20.9. Without
        // isService it runs 30950 ms against a max of (int) 30.95 = 30.
        int secondTimer = (int) (model.getTimer() / 1000);
        // 如果为服务器返回时间，则需要根据服务器时间，计算倒计时时间，否则无论何时打开都有总倒计时
        long timer = model.getTimer() + 950 - (isService ? (RoomOperation.serviceTime - endtime) * 1000 : 0);
        mProgressView.setMax(isService ? secondTimer : (int) (timer / 1000));
        // Cancels any timer from an earlier call, so only the newest one can tick or dismiss.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // The timer is only built here; show starts it. Every 50 ms it feeds the seconds left, as
        // a float, to the arc.
        mCountDownTimer = new CountDownTimer(timer, 50) {
            public void onTick(long millisUntilFinished) {
                mProgressView.setProgress((float) millisUntilFinished / 1000);
            }

            public void onFinish() {
                dismissPopup();
            }
        };
    }

    private void initListener() {
        mSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSigning) {
                    return;
                }

                isSigning = true;
                requestSignIn();

            }
        });
    }

    @Override
    public void show() {

        // If setSignData was never called, no timer runs, and the dialog stays open until it is
        // dismissed another way.
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
        super.show();
    }


    /**
     * Can be called more than once. Because the timer is nulled, a later show starts nothing until
     * setSignData builds a new one.
     */
    public void dismissPopup() {
        if (isShowing()) {
            dismiss();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * 签到
     */
    public void requestSignIn() {
        // Reads the model stored by setSignData, so that call must come first.
        TKLiveApi.getInstance().requestSignIn(model.getSigninid(), new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                isSigning = false;
                SharePreferenceUtil.saveLiveRoomSignInInfo(mContext, true);
                TKLiveSignalingApi.getInstance().sendSignalingSignIn();
                dismissPopup();
                TKToast.showImageToast(mContext, mContext.getString(R.string.sign_in_success), R.drawable.tk_ic_signin_success);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                isSigning = false;
                TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.request_failed));
            }
        });
    }
}
