/*
 * A bottom dialog for a live sign-in. setSignData fills the prompt and builds a countdown, show
 * starts it, and the arc shows the seconds left. When the countdown ends, dismissPopup closes the
 * dialog and drops the timer. The sign-in button sends one request at a time through TKLiveApi. On
 * success it saves a local flag, sends a sign-in signal, closes and shows a toast; on failure it
 * only shows a toast. setSignData must run before show for a countdown to happen, and before any
 * button press, because the request reads the model.
 */
package com.zalnotra.ui.vlive;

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
import com.zalnotra.ui.live.TKArcProgress;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveSignalingApi;
import com.zalnotra.ui.live.model.TKSignInModel;
import com.zalnotra.utils.SharePreferenceUtil;

public class TKLiveSignDialog extends Dialog {
    private Context mContext;
    private View mView;
    private CountDownTimer mCountDownTimer;
    private TKSignInModel model;

    private TextView mSignBtn;
    private TKArcProgress mProgressView;
    private TextView mDescTv;
    /**
     * Blocks repeat taps while a request is in flight. Both callbacks reset it.
     */
    private boolean isSigning;


    public TKLiveSignDialog(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }

    public TKLiveSignDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initWindowView();
        initView();
        initListener();
    }

    /**
     * 初始化
     */
    private void initWindowView() {
        mView = LayoutInflater.from( mContext).inflate( R.layout.tk_layout_v_live_signin, null);
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mSignBtn = mView.findViewById(R.id.tv_live_sign_btn);
        mProgressView = mView.findViewById(R.id.progress_live_sign);
        mDescTv = mView.findViewById(R.id.tv_live_sign_desc);
    }

    /**
     * The timer value is in milliseconds, and 950 ms is added to it. When isReleaseDestroy is
     * true, the seconds since signTS are removed, measured from RoomOperation.serviceTime.
     * Example: timer 60000 with 10 s elapsed gives 60950-10000=50950 ms. The arc max stays 60, so
     * it starts at about 50.95 of 60. Without the flag the max is 60950/1000=60.
     */
    public void setSignData(TKSignInModel model, long signTS, boolean isReleaseDestroy) {
        this.model = model;
        mDescTv.setText(model.getPrompt());
        int duration = (int) (model.getTimer() / 1000);
        long tmpInterval = model.getTimer() + 950;
        if (isReleaseDestroy){
            long t = (RoomOperation.serviceTime - signTS) * 1000;
            tmpInterval -= t;
        }
        mProgressView.setMax(isReleaseDestroy ? duration : (int) (tmpInterval / 1000));
        // An earlier countdown is cancelled so two timers never drive the same arc.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // 初始化 总时间 每50毫秒更新一次进度
        mCountDownTimer = new CountDownTimer(tmpInterval, 50) {
            public void onTick(long millisUntilFinished) {
                // Progress is the remaining seconds as a fraction, for example 50950 ms remaining
                // gives 50.95.
                mProgressView.setProgress(millisUntilFinished / 1000f);
            }

            public void onFinish() {
                dismissPopup();
            }
        };
    }

    private void initListener() {
        mSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The timer is only started here, so setSignData has to come first. After dismissPopup the
        // timer is null and showing again runs no countdown.
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
        super.show();
    }

    public void dismissPopup() {
        // The timer is cancelled and cleared even when the dialog is already hidden, so a later
        // show starts nothing stale.
        if (isShowing()) {
            dismiss();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public void requestSignIn() {
        // A null model here throws, so setSignData must have run first.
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
            public void onFailure(int errCode, String errMsg) {
                isSigning = false;
                TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.request_failed));
            }
        });
    }

}
