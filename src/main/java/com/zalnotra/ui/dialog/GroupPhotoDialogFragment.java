/*
 * Runs a timed group-photo dialog. It shows a live camera preview, grabs one frame as a still,
 * lets the user retake or upload it, and reports join, leave and upload events to the room's super
 * users. setActivity and setData must be called before the dialog is shown, because initView reads
 * the activity and the countdown seconds. initView starts the countdown and schedules
 * setJoinClick, which starts the camera test and creates the frame listener; onClickPhoto attaches
 * that listener, waits briefly, then swaps the preview for the captured bitmap. The listener field
 * doubles as shared state: null after a capture tells the countdown's finish to upload instead of
 * just closing.
 */
package com.zalnotra.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.PersonInfo_ImageUtils;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.EglRenderer;

public class GroupPhotoDialogFragment extends BaseFragmentDialog {

    private Activity mActivity;
    private TkSurfaceViewRenderer surface_view;
    private ImageView iv_add_photo;
    private TextView tv_cancel;
    private TextView tv_reset;
    private TextView tv_start;
    private TextView tv_unload;
    private RelativeLayout rlyt_video;
    /**
     * Counts down from time seconds; cancelled and cleared both in dismiss and in the dismiss
     * listener set in initData.
     */
    private CountDownTimer countDownTimer;
    /**
     * Writes every frame it receives into userBitmap; onClickPhoto sets it to null after a
     * capture, and onFinish reads null as the cue to upload.
     */
    private EglRenderer.FrameListener listener;
    /**
     * Last frame delivered by listener; stays null if no frame arrived before the capture delay
     * ran out.
     */
    private Bitmap userBitmap;
    private LinearLayout llyt_content_select, llyt_content_reset;
    private View contentView;

    /**
     * Set when setJoinClick is called before initView has stored contentView; initView then skips
     * its own join message and clears the flag.
     */
    private boolean isShow;
    private String id_2;
    /**
     * Countdown length in seconds, multiplied by 1000 when the timer is built, so setData must run
     * before initView.
     */
    private int time = 0;
    /**
     * When true, initView does not publish the join message.
     */
    private boolean isJoinGroup;
    /**
     * Set when an upload starts and cleared on every failure path of the upload chain.
     */
    private boolean isUploadPhoto;
    private EglBase eglBase;
    private TextView tv_down_desc;
    /**
     * Restored through selectCameraPosition when the dialog is dismissed.
     */
    private boolean isFrontCamera;

    /**
     * mActivity is used without null checks for permission checks, strings and the content
     * resolver, so this must be called before the dialog appears.
     */
    public void setActivity(Activity context, boolean frontCamera) {
        this.mActivity = context;
        isFrontCamera = frontCamera;
    }

    /**
     * Before the view exists, only records the early call and returns. Afterwards it shows the
     * preview layout, starts the camera test and builds the listener, then checks permissions; if
     * any are missing it requests them and returns.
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
        TKRoomManager.getInstance().startVideoTest(true, surface_view);
        TKLog.uploadLog("type=GroupPhotoDialog&message=startVideoTest surface_view is null=" + (surface_view == null));
        // Only created here, not attached; onClickPhoto adds it to the surface when a picture is
        // taken.
        listener = bitmap -> userBitmap = bitmap;

        // Below API 33 (TIRAMISU) it asks for write storage plus camera; from 33 on, the three
        // media read permissions plus camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                // With the hide flag set the system request goes out directly; otherwise
                // Tools.showPermissionDialog explains first and requests on confirmation. 101 is
                // the request code handed back with the result.
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    // 设置后不再提示权限窗口
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, 101);
                    return;
                }

                Tools.showPermissionDialog(getActivity(),
                        getString(R.string.tk_permission_storage_desc) + "\n\n" + getString(R.string.tk_permission_photo_desc), dialog -> {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(mActivity, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            }, 101);
                        });
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES) != PermissionChecker.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO) != PermissionChecker.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO) != PermissionChecker.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    // 设置后不再提示权限窗口
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.CAMERA
                    }, 101);
                    return;
                }

                Tools.showPermissionDialog(getActivity(),
                        getString(R.string.tk_permission_storage_desc) + "\n\n" + getString(R.string.tk_permission_photo_desc), dialog -> {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(mActivity, new String[]{
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO,
                                    Manifest.permission.READ_MEDIA_AUDIO,
                                    Manifest.permission.CAMERA
                            }, 101);
                        });
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Publishes unjoin before closing so super users see the user leave.
        if (v.getId() == R.id.tv_cancel) {
            setJoinMsg(false);
            dismissAllowingStateLoss();

        } else if (v.getId() == R.id.tv_start) {
            // Captures without uploading (isFinish false); the user then chooses upload or retake.
            onClickPhoto(false);

        } else if (v.getId() == R.id.tv_reset) {
            // Retake restores the preview layout, restarts the camera and rebuilds the listener,
            // which onClickPhoto had set to null; the old userBitmap stays until a new frame
            // arrives.
            llyt_content_reset.setVisibility(View.GONE);
            llyt_content_select.setVisibility(View.VISIBLE);
            iv_add_photo.setVisibility(View.GONE);
            surface_view.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().startVideoTest(true, surface_view);
            TKLog.uploadLog("type=GroupPhotoDialog&message=startVideoTest surface_view is null=" + (surface_view == null));

            listener = bitmap -> userBitmap = bitmap;

        } else if (v.getId() == R.id.tv_unload) {
            onClickUpLoad();
        }
    }

    /**
     * Saves userBitmap to the media store, titled with the current millis, resolves the returned
     * content URI to a file path and hands that file to joinGroupPhoto. Any exception along the
     * way is caught and clears isUploadPhoto.
     */
    private void onClickUpLoad() {
        isUploadPhoto = true;
        try {
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), userBitmap, String.valueOf(System.currentTimeMillis()), null));
            if (!TextUtils.isEmpty(uri.toString())) {
                try {
                    File dest;
                    String path = PersonInfo_ImageUtils.getRealFilePath(mActivity, PersonInfo_ImageUtils.getFileUri(uri, mActivity));
                    TKRoomManager.getInstance().getRoomProperties().getString("serial");
                    dest = new File(path);
                    joinGroupPhoto(dest);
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
     * A missing camera permission aborts the capture. A missing storage or media permission only
     * triggers a request; the capture still goes on.
     */
    private void onClickPhoto(boolean isFinish) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                // 设置后不再提示权限窗口
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.CAMERA
                }, 101);
                return;
            }

            Tools.showPermissionDialog(mActivity, getString(R.string.tk_permission_photo_desc), dialog -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.CAMERA
                }, 101);
            });

            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    // 设置后不再提示权限窗口
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 101);
                } else {
                    Tools.showPermissionDialog(mActivity, getString(R.string.tk_permission_storage_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(mActivity, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 101);
                    });
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES) != PermissionChecker.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO) != PermissionChecker.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    // 设置后不再提示权限窗口
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO
                    }, 101);
                } else {
                    Tools.showPermissionDialog(mActivity, getString(R.string.tk_permission_storage_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(mActivity, new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO
                        }, 101);
                    });
                }
            }
        }
        // Attaching the listener lets the next rendered frame land in userBitmap.
        surface_view.addFrameListener(listener, 1);
        Handler emptyHandler = new Handler();
        // The 100 ms delay gives the renderer time to deliver a frame; if none came, iv_add_photo
        // keeps whatever image it showed before.
        emptyHandler.postDelayed(() -> {
            llyt_content_select.setVisibility(View.GONE);
            llyt_content_reset.setVisibility(View.VISIBLE);
            iv_add_photo.setVisibility(View.VISIBLE);
            surface_view.setVisibility(View.GONE);
            if (userBitmap != null)
                iv_add_photo.setImageBitmap(userBitmap);
            TKRoomManager.getInstance().stopVideoTest();
            TKLog.uploadLog("type=GroupPhotoDialog&message=stopVideoTest ");
            surface_view.removeFrameListener(listener);
            // Nulling the listener marks that a photo was taken; onFinish relies on this to upload
            // rather than dismiss.
            listener = null;
            // Only a caller passing true uploads right after the capture; tv_start passes false.
            if (isFinish) {
                onClickUpLoad();
            }
        }, 100);
    }

    @Override
    protected int getLayoutResId() {
        // Tablets and phones use different layouts with the same view ids, which initView looks
        // up.
        if (Tools.isPad())
            return R.layout.tk_layout_tools_group_photo;
        else
            return R.layout.tk_layout_tools_group_photo_phone;
    }

    @Override
    protected void resolveBundle(Bundle bundle) {

    }

    /**
     * id_2 is sent as the group photo id in join, unjoin and upload requests; time is the
     * countdown in seconds.
     */
    public void setData(String id_2, int time, boolean isJoinGroup) {
        this.id_2 = id_2;
        this.time = time;
        this.isJoinGroup = isJoinGroup;
    }

    @Override
    protected void initView(View contentView) {
        this.contentView = contentView;
        tv_down_desc = (TextView) this.contentView.findViewById(R.id.tv_down_desc);
        iv_add_photo = (ImageView) this.contentView.findViewById(R.id.iv_add_photo);
        tv_cancel = (TextView) this.contentView.findViewById(R.id.tv_cancel);
        rlyt_video = (RelativeLayout) this.contentView.findViewById(R.id.rlyt_video);
        tv_start = (TextView) this.contentView.findViewById(R.id.tv_start);
        tv_reset = (TextView) this.contentView.findViewById(R.id.tv_reset);
        tv_unload = (TextView) this.contentView.findViewById(R.id.tv_unload);
        llyt_content_select = (LinearLayout) this.contentView.findViewById(R.id.llyt_content_select);
        llyt_content_reset = (LinearLayout) this.contentView.findViewById(R.id.llyt_content_reset);
        surface_view = (TkSurfaceViewRenderer) this.contentView.findViewById(R.id.surface_view);

        // A fresh EGL context for this preview surface; init must run before frames can be
        // rendered or captured.
        eglBase = EglBase.create();
        EglBase.Context eglContext = eglBase.getEglBaseContext();
        surface_view.init(eglContext, null);
        // Places the preview surface above the dialog window so it is not hidden behind it.
        surface_view.setZOrderMediaOverlay(true);
        surface_view.setZOrderOnTop(true);
        tv_cancel.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_unload.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlyt_video.getLayoutParams();
        if (RoomInfo.getInstance().getWid_ratio() / RoomInfo.getInstance().getHid_ratio() == 1) {
            iv_add_photo.setImageResource(R.drawable.tk_group_photo_4_3);
        } else {
            iv_add_photo.setImageResource(R.drawable.tk_group_photo);
        }
        // Tablet height comes from screen width, then the room's height to width ratio: width 2048
        // gives 520*2048/1024 = 1040, minus 150 = 890, and 4:3 gives 890*3/4 = 667.
        if (Tools.isPad()) {
            layoutParams.height = (int) (((520 * ScreenScale.getScreenWidth(mContext) / 1024) - 150) * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio());
        } else {
            // Phone height scales with screen height and width follows the ratio: height 1080
            // gives 330*1080/768 = 464, and 16:9 gives a width of 464*16/9 = 824.
            layoutParams.height = 330 * ScreenScale.getScreenHeight(mContext) / 768;
            layoutParams.width = (int) (layoutParams.height * RoomInfo.getInstance().getWid_ratio() / RoomInfo.getInstance().getHid_ratio());
        }
        rlyt_video.setLayoutParams(layoutParams);
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 2500 ms left shows 2.
                if (tv_down_desc != null) tv_down_desc.setText(mActivity.getString(R.string.tk_countdown_s, String.valueOf(millisUntilFinished / 1000)));
            }

            /**
             * 倒计时完成需要执行的方法
             */
            @Override
            public void onFinish() {
                // Skips all work once the state is saved or the fragment or activity is going
                // away, when closing or uploading could fail.
                if (getFragmentManager() != null && getFragmentManager().isStateSaved()) return;
                if (!isVisible() || mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) return;
                // No listener means a photo was taken, so it is uploaded; a live listener means no
                // capture, so the dialog just closes.
                if (listener == null) {
                    if (!isUploadPhoto) onClickUpLoad();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        };
        countDownTimer.start();
        // By the time this runs contentView is set, so setJoinClick starts the preview rather than
        // only recording the call.
        surface_view.postDelayed(() -> setJoinClick(), 300);
        // Sends join only when setJoinClick was not called early and the user has not already
        // joined.
        if (!isShow && !isJoinGroup) {
            setJoinMsg(true);
        }
        isShow = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Transparent, undimmed window centred on screen; width 2048 gives 620*2048/1024 = 1240
        // px. FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to windows behind it.
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0f;
        wl.width = (620 * ScreenScale.getScreenWidth(mContext) / 1024);
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    @Override
    public void onDestroyView() {
        if (surface_view != null) surface_view.release();
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // Cancelling after super.dismiss keeps ticks and onFinish from running once the dialog is
        // closed.
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void initData() {
        // Every dismissal stops the camera test, restores the camera chosen by isFrontCamera, and
        // drops the listener and timer.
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

    /**
     * Posts a form to the base URL plus joinGroupPhoto with room serial, company id, peer id,
     * role, nickname, id_2 and the file. A non-empty filepath in the reply broadcasts an uploaded
     * message, shows a toast and closes; an empty one leaves the dialog open. A failure clears
     * isUploadPhoto.
     */
    public void joinGroupPhoto(File file) {
        String newurl = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/joinGroupPhoto";

        RequestParams params = new RequestParams();
        params.add("serial", RoomInfo.getInstance().getSerial());
        params.add("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("userid", TKUserUtil.mySelf().getPeerId());
        params.add("role", String.valueOf(TKUserUtil.mySelf_role()));
        params.add("nickname", TKUserUtil.mySelf().getNickName());
        params.add("group_photo_id", id_2);
        // If attaching the file throws FileNotFoundException, the request is still posted without
        // it.
        if (file != null) {
            try {
                params.put("group_photo_filedata", file);
            } catch (FileNotFoundException e) {
                isUploadPhoto = false;
                e.printStackTrace();
            }
        }

        HttpHelp.getInstance().post(newurl, params, new ResponseCallBack() {

            @Override
            public void success(int code, JSONObject jsonObject) {
                jsonObject.optInt("code");
                // With a null file the success reply is ignored.
                if (file != null) {
                    String group_photo_id = jsonObject.optString("group_photo_id");
                    String filepath = jsonObject.optString("filepath");
                    if (StringUtils.isNotEmpty(filepath)) {
                        setuploadMsg(group_photo_id, filepath);
                        TKToast.customToast(mActivity, mActivity.getResources().getString(R.string.tk_group_photo_upload_img_succ));
                        dismissAllowingStateLoss();
                    }
                }
            }

            @Override
            public void failure(int code, Throwable t, JSONObject jsonObject) {
                isUploadPhoto = false;
            }
        });

    }

    /**
     * Broadcasts join or unjoin to all super users. The message id is keyed by the user's peer id,
     * so this user's join, unjoin and uploaded messages share one id.
     */
    private void setJoinMsg(boolean isJoin) {
        try {
            JSONObject json = new JSONObject();
            if (isJoin) {
                json.put("action", "join");
            } else {
                json.put("action", "unjoin");
            }
            json.put("nickname", TKUserUtil.mySelf().getNickName());
            json.put("id", id_2);
            TKRoomManager.getInstance().pubMsg("GroupPhoto_responses", "GroupPhoto_responses_" + TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", json.toString(), true, "GroupPhoto", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the photo id returned by the server, not id_2, together with the uploaded file path.
     */
    private void setuploadMsg(String photo_id, String path) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "uploaded");
            json.put("url", path);
            json.put("id", photo_id);
            json.put("nickname", TKUserUtil.mySelf().getNickName());
            TKRoomManager.getInstance().pubMsg("GroupPhoto_responses", "GroupPhoto_responses_" + TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", json.toString(), true, "GroupPhoto", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
