package com.zalnotra.ui.dialogFragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.PersonInfo_ImageUtils;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.ui.holder.TkVideoRelativeLayout;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.EglRenderer;

/**
 * Group photo dialog. It shows a camera preview, captures a frame, uploads it and tells the
 * superusers that this user joined, left or uploaded. A countdown forces the outcome when time
 * runs out.
 */
public class GroupPhotoDialogFragment extends BaseFragmentDialog {

    private ImageView iv_add_photo;
    private TkVideoRelativeLayout rlyt_video;
    private TextView tv_cancel, tv_start, tv_reset, tv_unload, tv_down_desc;
    private LinearLayout llyt_content_reset, llyt_content_select;
    private Activity mActivity;
    private View contentView;
    private Bitmap userBitmap;
    private CountDownTimer countDownTimer;
    private int time;
    private String id_2;
    private boolean isUploadPhoto;
    private EglBase eglBase;
    private boolean isJoinGroup;
    private boolean isShow;
    private boolean isFrontCamera;

    private TkSurfaceViewRenderer surface_view;
    private EglRenderer.FrameListener listener;

    public GroupPhotoDialogFragment() {
        time = 0;
    }

    public void setActivity(Activity activity, boolean isFrontCamera) {
        this.mActivity = activity;
        this.isFrontCamera = isFrontCamera;
    }

    /**
     * If this is called before initView, it only sets isShow. initView then skips the automatic
     * join message and calls this again after 300 ms.
     */
    public void setJoinClick() {
        if (contentView == null) {
            isShow = true;
            return;
        }
        llyt_content_select.setVisibility(View.VISIBLE);
        tv_start.setVisibility(View.VISIBLE);
        iv_add_photo.setVisibility(View.GONE);
        surface_view.setVisibility(View.VISIBLE);
        // Starts the local camera preview in surface_view. The frame listener is created here, but
        // it is only attached to the renderer when a photo is taken.
        TKRoomManager.getInstance().startVideoTest(true, surface_view);
        TKLog.uploadLog("type=GroupPhotoDialog&message=startVideoTest surface_view is null="+(surface_view == null));

        listener = bitmap -> {
            userBitmap = bitmap;
        };
        // Both permission requests use request code 101. The preview is started even before
        // permission has been granted.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA}, 101);
        }
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            setJoinMsg(false);
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tv_start) {
            onClickPhoto(false);
        } else if (v.getId() == R.id.tv_reset) {
            // Retake switches back to the preview and installs a fresh listener. The previous one
            // was cleared after the last capture.
            llyt_content_reset.setVisibility(View.GONE);
            llyt_content_select.setVisibility(View.VISIBLE);
            iv_add_photo.setVisibility(View.GONE);
            surface_view.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().startVideoTest(true, surface_view);
            TKLog.uploadLog("type=GroupPhotoDialog&message=startVideoTest surface_view is null="+(surface_view == null));

            listener = bitmap -> {
                userBitmap = bitmap;
            };
        } else if (v.getId() == R.id.tv_unload) {
            onClickUpLoad();
        }
    }

    private void onClickUpLoad() {
        // The flag is set before the upload starts and reset on every failure path: JSON, an
        // insert or parse exception, a missing file, or an HTTP failure.
        isUploadPhoto = true;
        try {
            // The bitmap is written to the media store under a timestamp name. The returned
            // content URI is then resolved to a file path for the multipart upload.
            String pathName = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                    userBitmap, String.valueOf(System.currentTimeMillis()), null);

            Uri uri = Uri.parse(pathName);
            if (!TextUtils.isEmpty(uri.toString())) {
                try {
                    String path = PersonInfo_ImageUtils.getRealFilePath(mActivity, PersonInfo_ImageUtils.getFileUri(uri, mActivity));
                    TKRoomManager.getInstance().getRoomProperties().getString("serial");
                    joinGroupPhoto(new File(path));
                } catch (JSONException e) {
                    isUploadPhoto = false;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            isUploadPhoto = false;
            e.printStackTrace();
        }
    }

    /**
     * When isForce is true, the upload starts right after capture, without waiting for a press on
     * tv_unload.
     */
    private void onClickPhoto(boolean isForce) {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA}, 101);
            return;
        }

        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }

        // A scale of 1.0 asks for frames at full resolution.
        surface_view.addFrameListener(listener, 1.0f);

        // The 100 ms delay gives the renderer time to deliver at least one frame. If none arrives,
        // userBitmap keeps its earlier value, or null, and the preview image is not replaced.
        new Handler().postDelayed(() -> {
            llyt_content_select.setVisibility(View.GONE);
            llyt_content_reset.setVisibility(View.VISIBLE);
            iv_add_photo.setVisibility(View.VISIBLE);
            surface_view.setVisibility(View.GONE);
            if (userBitmap != null) {
                iv_add_photo.setImageBitmap(userBitmap);
            }
            TKRoomManager.getInstance().stopVideoTest();
            TKLog.uploadLog("type=GroupPhotoDialog&message=stopVideoTest ");

            surface_view.removeFrameListener(listener);
            // A null listener marks that a photo was captured. The countdown's onFinish depends on
            // this.
            listener = null;

            if (isForce) {
                onClickUpLoad();
            }

        }, 100);

    }

    @Override
    protected int getLayoutResId() {
        // mActivity must be set through setActivity before the dialog is shown, because this
        // method runs during onCreateView.
        if (Tools.isPad(mActivity)) {
            return R.layout.tk_layout_tools_group_photo;
        } else {
            return R.layout.tk_layout_tools_group_photo_phone;
        }
    }

    /**
     * time is in seconds and sets the countdown length. isJoinGroup suppresses the join message.
     */
    public void setData(String id, int time, boolean isJoinGroup) {
        id_2 = id;
        this.time = time;
        this.isJoinGroup = isJoinGroup;
    }

    @Override
    protected void initView(View v) {
        contentView = v;
        tv_down_desc = v.findViewById(R.id.tv_down_desc);
        iv_add_photo = contentView.findViewById(R.id.iv_add_photo);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        rlyt_video = contentView.findViewById(R.id.rlyt_video);
        tv_start = contentView.findViewById(R.id.tv_start);
        tv_reset = contentView.findViewById(R.id.tv_reset);
        tv_unload = contentView.findViewById(R.id.tv_unload);
        llyt_content_select = contentView.findViewById(R.id.llyt_content_select);
        llyt_content_reset = contentView.findViewById(R.id.llyt_content_reset);

        surface_view = contentView.findViewById(R.id.surface_view);
        // Each view creation makes a new EGL context for the renderer; onDestroyView releases it.
        eglBase = EglBase.create();
        surface_view.init(eglBase.getEglBaseContext(), null);
        surface_view.setZOrderMediaOverlay(true);
        surface_view.setZOrderOnTop(true);

        tv_cancel.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_unload.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) rlyt_video.getLayoutParams();

        if ((RoomInfo.getInstance().getWid_ratio() / RoomInfo.getInstance().getHid_ratio()) == (4 / 3)) {
            iv_add_photo.setImageResource(R.drawable.tk_group_photo_4_3);
        } else {
            iv_add_photo.setImageResource(R.drawable.tk_group_photo);
        }

        if (Tools.isPad(mActivity)) {  // 平板的高
            // Integer arithmetic throughout. On a pad 1024 px wide with a 4:3 ratio: (520 - 150) *
            // 3 / 4 = 277 px high.
            layoutParams.height = (int) (((520 * ScreenScale.getScreenWidth() / 1024) - 150) * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio());
        } else {
            // On a phone 768 px high: height is 330 px, and at 4:3 the width is 330 * 4 / 3 = 440
            // px.
            layoutParams.height = (330 * ScreenScale.getScreenHeight() / 768);
            layoutParams.width = (int) (layoutParams.height * RoomInfo.getInstance().getWid_ratio() / RoomInfo.getInstance().getHid_ratio());
        }
        rlyt_video.setLayoutParams(layoutParams);

        // The countdown runs time * 1000 ms and ticks each second. A time of 0 finishes at once.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tv_down_desc != null) {
                    tv_down_desc.setText(mActivity.getString(R.string.tk_countdown_s, String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                // Once state is saved, dismissing or uploading from here could run against a
                // stopped fragment, so the timer ends silently.
                if (getFragmentManager() != null && getFragmentManager().isStateSaved()) {
                    return;
                }
                if (isVisible() && mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    // If a photo was captured (listener is null), it is uploaded unless an upload
                    // is already running. If the preview is still running, the dialog just closes.
                    if (listener == null) {
                        if (!isUploadPhoto) {
                            onClickUpLoad();
                        }
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            }
        };
        countDownTimer.start();

        // The preview starts 300 ms after the view is built, once the surface has been laid out.
        surface_view.postDelayed(() -> setJoinClick(), 300);

        if (!isShow && !isJoinGroup) {
            setJoinMsg(true);
        }
        // Reset so that a later view creation sends the join message again.
        isShow = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;

        // The width is 620/1024 of the screen; for example, 1280 px gives 775 px.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it. It
        // replaces all other window flags.
        lp.width = 620 * ScreenScale.getScreenWidth() / 1024;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);

    }

    @Override
    public void onDestroyView() {
        if (surface_view != null) {
            surface_view.release();
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling the timer keeps onFinish from uploading or dismissing after the dialog has
        // closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void resolveBundle(Bundle bundle) {

    }

    @Override
    protected void initData() {
        // On every close, the preview is stopped, the camera position that was passed to
        // setActivity is restored, and capture and timer state are released.
        getDialog().setOnDismissListener(dialog -> {
            TKRoomManager.getInstance().stopVideoTest();
            TKLog.uploadLog("type=GroupPhotoDialog&message=stopVideoTest ");
            TKRoomManager.getInstance().selectCameraPosition(isFrontCamera);
            if (listener != null) {
                listener = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });
    }

    public void joinGroupPhoto(final File file) {

        // The endpoint is built from the room's current host and port.
        String urlName = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/joinGroupPhoto";
        RequestParams params = new RequestParams();
        params.add("serial", RoomInfo.getInstance().getSerial());
        params.add("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("userid", TKUserUtil.mySelf().getPeerId());
        params.add("role", String.valueOf(TKUserUtil.mySelf_role()));
        params.add("nickname", TKUserUtil.mySelf().getNickName());
        params.add("group_photo_id", id_2);
        // With no file, the request still goes out without the image. If the file cannot be
        // opened, the flag is reset, but the request is still sent.
        if (file != null) {
            try {
                params.put("group_photo_filedata", file);
            } catch (FileNotFoundException e) {
                isUploadPhoto = false;
                e.printStackTrace();
            }
        }

        HttpHelp.getInstance().post(urlName, params, new ResponseCallBack() {

            @Override
            public void success(int statusCode, JSONObject result) {
                result.optInt("code");
                // The dialog publishes the upload and closes only when a file was sent and the
                // server returned a non-empty path. Otherwise it stays open.
                if (file != null) {
                    String id = result.optString("group_photo_id");
                    String path = result.optString("filepath");
                    if (StringUtils.isNotEmpty(path)) {
                        setuploadMsg(id, path);
                        TKToast.customToast(mActivity, mActivity.getResources().getString(R.string.tk_group_photo_upload_img_succ));
                        dismissAllowingStateLoss();
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                isUploadPhoto = false;
            }
        });
    }

    private void setJoinMsg(boolean isJoin) {
        try {
            JSONObject inJson = new JSONObject();
            if (isJoin) {
                inJson.put("action", "join");
            } else {
                inJson.put("action", "unjoin");
            }

            inJson.put("nickname", TKUserUtil.mySelf().getNickName());
            inJson.put("id", id_2);
            // Join, unjoin and uploaded messages all share one id built from this user's peer id.
            // They are sent only to superusers.
            TKRoomManager.getInstance().pubMsg(
                    "GroupPhoto_responses", "GroupPhoto_responses_" + TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", inJson.toString(), true, "GroupPhoto",
                    null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setuploadMsg(String id, String url) {
        try {
            JSONObject inJson = new JSONObject();
            inJson.put("action", "uploaded");
            inJson.put("url", url);
            inJson.put("id", id);
            inJson.put("nickname", TKUserUtil.mySelf().getNickName());
            TKRoomManager.getInstance().pubMsg(
                    "GroupPhoto_responses", "GroupPhoto_responses_" + TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", inJson.toString(), true, "GroupPhoto",
                    null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showDialog(FragmentManager fragmentManager, Bundle argument, String tag) {
        super.showDialog(fragmentManager, argument, tag);

    }


}
