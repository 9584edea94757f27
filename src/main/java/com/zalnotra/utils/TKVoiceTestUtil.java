/*
 * Runs a timed spoken-answer exercise in a live room: room messages parsed into a VoiceAnswerBean
 * drive a shared answer dialog, a countdown and, for students, microphone recording. The dialog's
 * start callback publishes the chosen time and language to the room, and each client counts down
 * from the time it received. When a student's countdown ends or they submit, the recording is
 * uploaded as multipart form data and its URL is published back. Teacher and assistant clients
 * then send that URL to a sentence recognition service and store the transcript per student. All
 * state lives in one process-wide instance: acceptVoiceAnswer must run before the dialog callbacks
 * because it supplies the Activity and bean they use, and reset discards the instance.
 */
package com.zalnotra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;
import com.zalnotra.R;
import com.zalnotra.entity.VoiceAnswerBean;
import com.zalnotra.entity.VoiceSummitBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.toolcase.TKToolVoiceAnswerDialog;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.PermissionUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.dialog.TKCommonDialog;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Holds all exercise state in a single lazily created instance; reset clears the fields, releases
 * the sound pool and drops the instance so the next getInstance call builds a fresh one.
 */
public class TKVoiceTestUtil {
    private static volatile TKVoiceTestUtil mInstance;
    private VoiceTestListener listener;
    private View mRootView;

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static TKVoiceTestUtil getInstance() {
        if (mInstance == null) {
            synchronized (TKVoiceTestUtil.class) {
                if (mInstance == null) {
                    mInstance = new TKVoiceTestUtil();
                }
            }
        }
        return mInstance;
    }


    /**
     * Parsed exercise state from the latest room message; null until acceptVoiceAnswer runs and
     * again after reset, which is why the callbacks check it before use.
     */
    private VoiceAnswerBean voiceAnswerBean;
    /**
     * Only compared in showDialog; at 1, an already added dialog is dismissed before it is shown
     * again.
     */
    private int uiType = 1;
    /**
     * Set by the first acceptVoiceAnswer call and kept until reset; showDialog and both confirm
     * dialogs cast it to FragmentActivity, so it must be one.
     */
    private Activity mActivity;
    private SoundPool soundPool = null;
    /**
     * Sound ids returned by SoundPool.load; 0 means not loaded, which initSoundPoll uses to decide
     * whether to load again.
     */
    private int startVoiceId;
    private int submittedId;
    /**
     * Path of the current recording, written by startRecord and read by submitRecord; empty means
     * there is nothing to upload.
     */
    private String filePath;
    private boolean isVoiceTesting = false;
    private boolean isAudioStateChange = false;

    private CountDownTimer timer;
    /**
     * Request code passed to ActivityCompat.requestPermissions, so the host activity can match the
     * permission result.
     */
    public int REQUEST_CODED = 1001;
    /**
     * Changed only through setGrantDenied; together with isShowSettingPermission it makes the
     * dialog's permission request open the app settings screen instead of prompting.
     */
    private boolean isGrantDenied = false;
    private boolean isAudioPublish = false;
    public int beforeAudioStatus = -1;

    private TKCommonDialog redoDialog;
    private TKCommonDialog uploadFailDialog;
    /**
     * True from the first countdown tick until the timer finishes, so callers can ask whether a
     * countdown is running.
     */
    private boolean isTimerTick = false;

    public VoiceAnswerBean getVoiceAnswerBean() {
        return voiceAnswerBean;
    }

    public boolean isGrantDenied() {
        return isGrantDenied;
    }

    public void setGrantDenied(boolean grantDenied) {
        isGrantDenied = grantDenied;
    }


    public boolean isAudioStateChange() {
        return isAudioStateChange;
    }

    public void setAudioStateChange(boolean audioStateChange) {
        isAudioStateChange = audioStateChange;
    }

    public boolean isVoiceTesting() {
        return isVoiceTesting;
    }

    public void setVoiceTesting(boolean voiceTesting) {
        isVoiceTesting = voiceTesting;
    }


    public boolean isAudioPublish() {
        return isAudioPublish;
    }

    public void setAudioPublish(boolean audioPublish) {
        isAudioPublish = audioPublish;
    }

    /**
     * Handed to the dialog each time showDialog runs.
     */
    public void setRootView(View view){
        this.mRootView=view;
    }

    /**
     * Merges a room status message into the bean: the first message creates it, later ones are
     * applied onto it so earlier fields survive. An open status shows the dialog only to teachers
     * and assistants; a start status records its arrival time and publishes an UpdateTime message
     * addressed to this user's own peer id.
     */
    public void acceptVoiceAnswer(Activity activity, String msg, long receiveTime, boolean inList) {
        if (mActivity == null) {
            mActivity = activity;
        }
        if (voiceAnswerBean == null) {
            voiceAnswerBean = new Gson().fromJson(msg, VoiceAnswerBean.class);
        } else {
            voiceAnswerBean.apply(new Gson().fromJson(msg, VoiceAnswerBean.class));
        }
        // Sounds are loaded here because this is the first call that receives an Activity; the ids
        // persist until reset.
        initSoundPoll(activity);
        voiceAnswerBean.setInList(inList);
        if (voiceAnswerBean.isOpen()) {
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                showDialog();
            }
        } else if (voiceAnswerBean.isStart()) {
            voiceAnswerBean.setReceiveTime(receiveTime);
            if (receiveTime == voiceAnswerBean.getReceiveTime()) {
                TKRoomManager.getInstance().pubMsg("UpdateTime", "UpdateTime", TKUserUtil.mySelf().getPeerId(), new JSONObject(), false, "VoiceAnswering", null);
            }
        }
    }

    /**
     * 进入房间时mock开始消息
     *
     * @param receiveTime
     */
    public boolean acceptUpdateTime(long receiveTime) {
        if (voiceAnswerBean != null && voiceAnswerBean.isStart()) {
            // Seconds left (the timer below multiplies it by 1000): with a time of 60, the start
            // received at 100 and this update at 115, remain is 60 - 15 = 45.
            long remain = voiceAnswerBean.getTime() - (receiveTime - voiceAnswerBean.getReceiveTime());
            // Teachers and assistants show or refresh the dialog, then either finish at once when
            // the time has run out or resume the countdown from the remainder; the start sound
            // plays only when the message did not arrive as part of a list.
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                if (TKToolVoiceAnswerDialog.getInstance().isAdded()) {
                    if (listener != null) {
                        listener.onReceiveStart();
                    }
                } else {
                    showDialog();
                }
                if (remain <= 0) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                } else {
                    if (listener != null) {
                        listener.onTick(remain);
                    }
                    startCountTime(remain * 1000);
                }
                if (!voiceAnswerBean.isInList()) {
                    soundPool.play(startVoiceId, 1, 1, 1, 0, 1);
                }
            } else if (TKUserUtil.mySelf_isStudent() && remain > 0) {
                if (voiceAnswerBean.isCommit()) {//已经提交时不响应
                    return false;
                }
                showDialog();
                //对于开启未进行开始口试操作时，模拟两秒该时间不能作弊
                if (listener != null) {
                    listener.onTick(remain);
                }
                // Two or more seconds late, the student skips the ready phase and the countdown
                // gets two extra seconds: remain 45 gives a 47000 ms timer, plus the 500 ms margin
                // in startCountTime. Arriving sooner plays the start sound and starts no timer
                // here; onReadyEnd later starts one with the full time.
                if (receiveTime - voiceAnswerBean.getReceiveTime() >= 2) {
                    if (listener != null) {
                        listener.onSkipReady();
                    }
                    startCountTime((remain + 2) * 1000);
                } else {
                    if (listener != null) {
                        listener.onReceiveStart();
                    }
                    soundPool.play(startVoiceId, 1, 1, 1, 0, 1);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only teacher and assistant clients transcribe a submitted answer; results arriving before
     * any exercise state exists are ignored.
     */
    public void acceptAnswerResult(String msg) {
        if (voiceAnswerBean == null) {
            return;
        }
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
            transVoice(new Gson().fromJson(msg, VoiceSummitBean.class));
        }
    }

    /**
     * The pool plays up to ten streams at once on the music stream; each sound is loaded only
     * while its id is unset, so repeated calls reuse both the pool and the loaded sounds.
     */
    private void initSoundPoll(Activity activity) {
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        if (startVoiceId <= 0) {
            startVoiceId = soundPool.load(activity, R.raw.readygo, 1);
        }
        if (submittedId <= 0) {
            submittedId = soundPool.load(activity, R.raw.result_ok, 1);
        }
    }

    /**
     * Wires the shared dialog's callbacks to this instance and shows it on mActivity's fragment
     * manager; each call replaces the previous listener.
     */
    public void showDialog() {
        if (uiType == 1 && TKToolVoiceAnswerDialog.getInstance().isAdded()) {
            TKToolVoiceAnswerDialog.getInstance().dismissDialog();
        }

        TKToolVoiceAnswerDialog.getInstance().setRootView(mRootView);
        TKToolVoiceAnswerDialog.getInstance().setListener(new VoiceActionListener() {
            // Publishes the start status with the chosen time and language to everyone except
            // auditors; this callback starts no timer itself.
            @Override
            public void onStart(long time, String lang) {
                JSONObject voiceAnswerJSONObj = new JSONObject();
                try {
                    voiceAnswerJSONObj.put("status", "start");
                    voiceAnswerJSONObj.put("time", time);
                    voiceAnswerJSONObj.put("lang", lang);
                    TKRoomManager.getInstance().pubMsg("VoiceAnswering", "VoiceAnswering", "__allExceptAuditor", voiceAnswerJSONObj, true, "VoiceAnswering", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If the user has already denied and the system will no longer prompt, the app's
            // settings page is the only way to grant; otherwise the normal request flow runs.
            @Override
            public void onRequestPermission() {
                if (isGrantDenied && isShowSettingPermission()) {
                    mActivity.startActivity(PermissionUtil.getAppDetailSettingIntent(mActivity));
                } else {
                    requestPermission();
                }
            }

            // Starts the full countdown for every role when a time is set; only a student holding
            // all permissions records, so without them a later submit may find no file to upload.
            @Override
            public void onReadyEnd() {
                if (voiceAnswerBean.getTime() > 0) {
                    startCountTime(voiceAnswerBean.getTime() * 1000);
                }
                if (TKUserUtil.mySelf_isStudent() && hasPermission()) {
                    startRecord();
                }
            }

            // The confirm dialog is created once and reused; confirming starts a fresh recording,
            // which first stops the current one.
            @Override
            public void onRedo() {
                if (redoDialog == null) {
                    redoDialog = TKCommonDialog.newInstance(R.string.oral_tips, mActivity.getString(R.string.oral_redo_tips));
                    redoDialog.setListener(() -> startRecord());
                }
                redoDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "redo");
            }

            @Override
            public void onSubmit() {
                if (TKUserUtil.mySelf_isStudent()) {
                    submitRecord();
                }
            }

        });
        TKToolVoiceAnswerDialog.getInstance().showDialog(((FragmentActivity) mActivity).getSupportFragmentManager(), "TKToolVoiceAnswerDialog");
    }

    /**
     * Closes any pending redo or retry dialog, stops the recording before its file is read, and
     * uploads it; with no recorded path nothing is uploaded and no listener is called.
     */
    private void submitRecord() {
        if (redoDialog != null) {
            redoDialog.dismiss();
        }
        if (uploadFailDialog != null) {
            uploadFailDialog.dismiss();
        }
        //停止录音
        TKRoomManager.getInstance().stopAudioRecording();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            uploadFile(file);
        }
    }

    /**
     * 录音定时器是否执行
     *
     * @return
     */
    public boolean isTimerTick() {
        return isTimerTick;
    }

    /**
     * Clears everything for the next exercise, including the singleton itself; afterwards
     * getInstance returns a new object, so the listener and root view must be set again.
     */
    public void reset() {
        isVoiceTesting = false;
        if (voiceAnswerBean != null) {
            voiceAnswerBean.reset();
        }
        voiceAnswerBean = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (redoDialog != null) {
            redoDialog.dismiss();
        }
        if (uploadFailDialog != null) {
            uploadFailDialog.dismiss();
        }
        // Zero ids make initSoundPoll load the sounds again into a new pool.
        startVoiceId = 0;
        submittedId = 0;
        filePath = "";
        isAudioStateChange = false;
        isTimerTick = false;
        if (soundPool != null) {
            soundPool.release();
        }
        if (TKToolVoiceAnswerDialog.getInstance() != null) {
            TKToolVoiceAnswerDialog.getInstance().dismissDialog();
        }
        mInstance = null;
    }

    /**
     * Stopping first means a redo replaces the current take. The file goes under the app's
     * external "audio" directory, named by the current time in milliseconds with an .mp3 suffix,
     * and its path is kept for submitRecord.
     */
    public void startRecord() {
        //停止录音
        TKRoomManager.getInstance().stopAudioRecording();
        //开始录音
        String name = System.currentTimeMillis() + ".mp3";
        TKRoomManager.getInstance().startAudioRecording(mActivity.getExternalFilesDir("audio") + "/" + name, true, false);
        filePath = mActivity.getExternalFilesDir("audio") + "/" + name;
    }

    /**
     * Cancels any running countdown, so only one timer drives the listener at a time.
     */
    private void startCountTime(long time) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //加500 避免流程不对应 出现时间小1秒
        timer = new CountDownTimer(time + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isTimerTick = true;
                if (listener != null) {
                    listener.onTick(millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                isTimerTick = false;
                if (TKUserUtil.mySelf_isStudent()) {
                    if (voiceAnswerBean != null && !voiceAnswerBean.isCommit()) {
                        submitRecord();
                    }
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    /**
     * Posts the recording with room and user fields to the upload endpoint on the room host's file
     * server port; onUpload fires before the request is sent.
     */
    private void uploadFile(File file) {
        if (listener != null) {
            listener.onUpload();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String requestURL = "https://" + WBSession.host + ":" + WhiteBoardConfig.getsInstance().getFileServerPort() + "/ClientAPI/upload";
        RequestParams params = new RequestParams();
        // If the file cannot be opened, the exception is only logged, the fields after it are not
        // added, and the post still goes out.
        try {
            params.put("companyid", RoomInfo.getInstance().getCompanyid());
            params.put("serial", RoomInfo.getInstance().getSerial());
            params.put("userid", TKUserUtil.mySelf().getPeerId());
            params.put("nickname", TKUserUtil.mySelf().getNickName());
            params.put("filedata", file, "multipart/form-data");
            params.put("source", "voiceAnswer");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        client.post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A result of 0 means success: the timer stops, the answer is marked committed
                    // so later start messages and the timer's finish leave it alone, and the
                    // stored object URL is published under a message id that includes the user's
                    // peer id, so each student's result has its own id.
                    if (response.optInt("result") == 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (voiceAnswerBean != null) {
                            voiceAnswerBean.setCommit(true);
                        }
                        if (listener != null) {
                            listener.onFinish();
                        }
                        TKToast.showToast(mActivity, R.string.submit_sucuess);
                        showResult();
                        JSONObject voiceAnswerJSONObj = new JSONObject();
                        voiceAnswerJSONObj.put("id", TKUserUtil.mySelf_peerId());
                        voiceAnswerJSONObj.put("nickName", TKUserUtil.mySelf().getNickName());
                        voiceAnswerJSONObj.put("audioUrl", response.optJSONObject("data").optString("objectUrl"));
                        TKRoomManager.getInstance().pubMsg("SendVoiceAnsweringResult", "SendVoiceAnsweringResult_" + TKUserUtil.mySelf_peerId(), "__allExceptAuditor", voiceAnswerJSONObj, true, "VoiceAnswering", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Any failure shows a retry dialog, created once and reused, whose confirm calls
            // submitRecord again and uploads the same path.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (uploadFailDialog == null) {
                    uploadFailDialog = TKCommonDialog.newInstance(R.string.oral_commit_again, R.string.oral_commit_fail_tip);
                    uploadFailDialog.setListener(() -> submitRecord());
                }
                uploadFailDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "redo");
            }


        });

    }

    /**
     * Sends the published audio URL and the exercise language to the sentence recognition endpoint
     * through a signed post.
     */
    private void transVoice(VoiceSummitBean voiceSummitBean) {
        String url = RoomVariable.getInstance().getBaseUrl() + "/client/ui/v1/sentenceRecognition";
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyId", RoomInfo.getInstance().getCompanyid());
        requestParams.put("serial", RoomInfo.getInstance().getSerial());
        requestParams.put("userId", TKUserUtil.mySelf().getPeerId());
        requestParams.put("nickname", TKUserUtil.mySelf().getNickName());
        requestParams.put("ts", System.currentTimeMillis());
        requestParams.put("objectUrl", voiceSummitBean.getAudioUrl());
        requestParams.put("inputLang", voiceAnswerBean.getLang());
        HttpHelp.getInstance().postSign(url, RoomInfo.getInstance().getSerial(), TKUserUtil.mySelf_peerId(), requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // On result 0 the data field is itself a JSON string holding the transcript and
                // the audio duration; any other result stores the no-content text. Success and
                // failure both put the bean into the summit map under its id and notify the
                // listener.
                if (response.optInt("result") == 0) {
                    try {
                        JSONObject resJson = new JSONObject(response.optString("data"));
                        String content = resJson.getString("Result");
                        long durTime = resJson.getLong("AudioDuration");
                        voiceSummitBean.setDuration(durTime);
                        voiceSummitBean.setTransContent(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    voiceSummitBean.setTransContent(mActivity.getString(R.string.tk_no_content));
                }
                if (voiceAnswerBean != null) {
                    voiceAnswerBean.getSummitBeanMap().put(voiceSummitBean.getId(), voiceSummitBean);
                }
                if (listener != null) {
                    listener.onReceiveSubmit();
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                if (voiceAnswerBean != null) {
                    voiceAnswerBean.getSummitBeanMap().put(voiceSummitBean.getId(), voiceSummitBean);
                }
                if (listener != null) {
                    listener.onReceiveSubmit();
                }
            }
        });
    }

    /**
     * Plays the confirmation sound loaded by initSoundPoll.
     */
    private void showResult() {
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.play(submittedId, 1, 1, 1, 0, 1);
    }

    /**
     * Below Android 13 (TIRAMISU) the flow needs external storage read and write plus the
     * microphone; from 13 on, the three media read permissions replace the storage ones. Every one
     * must be granted for true.
     */
    public boolean hasPermission() {
        boolean has = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //android 13: READ_MEDIA_IMAGES  READ_MEDIA_VIDEO  READ_MEDIA_AUDIO 或者 MANAGE_EXTERNAL_STORAGE
            has = ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
        }else{
            has = ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_MEDIA_VIDEO)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_MEDIA_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return has;
    }

    /**
     * Asks only when something is missing; when the hide flag is off, an explanation dialog comes
     * first and the system prompt follows its confirm.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                {
                    if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                        ActivityCompat.requestPermissions(
                                mActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO},
                                REQUEST_CODED);
                    } else {
                        String msg = mActivity.getString(R.string.tk_permission_storage_desc) + "\n\n" + mActivity.getString(R.string.tk_permission_micphone_desc);
                        Tools.showPermissionDialog(mActivity, msg, dialog -> {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(
                                    mActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.RECORD_AUDIO},
                                    REQUEST_CODED);
                        });
                    }
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_MEDIA_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions(
                            mActivity,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO,
                                    Manifest.permission.READ_MEDIA_AUDIO,
                                    Manifest.permission.RECORD_AUDIO},
                            REQUEST_CODED
                    );
                } else {
                    String msg = mActivity.getString(R.string.tk_permission_storage_desc) + "\n\n" + mActivity.getString(R.string.tk_permission_micphone_desc);
                    Tools.showPermissionDialog(mActivity, msg, dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(
                                mActivity,
                                new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO,
                                        Manifest.permission.READ_MEDIA_AUDIO,
                                        Manifest.permission.RECORD_AUDIO},
                                REQUEST_CODED
                        );
                    });
                }
            }
        }
        // The system prompt answers asynchronously, so this fires only when everything was already
        // granted; a grant made in the prompt arrives through the host activity's result callback
        // with REQUEST_CODED.
        if (hasPermission() && listener != null) {
            listener.onPermissionGranted();
        }
    }

    /**
     * True when any needed permission is denied and the system would show no rationale for it,
     * which after an earlier denial means another request will not prompt; onRequestPermission
     * combines it with isGrantDenied before sending the user to settings.
     */
    public boolean isShowSettingPermission() {
        boolean writeExternal = false;
        boolean readExternal = false;
        boolean readMediaAudio = false;
        boolean readMediaVideo = false;
        boolean readMediaImages = false;
        boolean recordAudio = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            writeExternal = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            readExternal = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE));
        } else {
            readMediaAudio = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_MEDIA_AUDIO));
            readMediaVideo = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_MEDIA_VIDEO));
            readMediaImages = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_MEDIA_IMAGES));
        }
        recordAudio = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return writeExternal
                    || readExternal
                    || recordAudio;
        } else {
            return readMediaVideo
                    || readMediaImages
                    || readMediaAudio
                    || recordAudio;
        }
    }


    /**
     * Publishes the open status, which acceptVoiceAnswer turns into the dialog for teachers and
     * assistants.
     */
    public void openVoiceAnswer() {
        try {
            JSONObject voiceAnswerJSONObj = new JSONObject();
            voiceAnswerJSONObj.put("status", "open");
            TKRoomManager.getInstance().pubMsg("VoiceAnswering", "VoiceAnswering", "__allExceptAuditor", voiceAnswerJSONObj, true, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(VoiceTestListener voiceTestListener) {
        listener = voiceTestListener;
    }

    /**
     * Display callbacks with empty defaults, so implementers override only what they need; onTick
     * receives whole seconds left, and onFinish can arrive from the timer, a successful upload or
     * an already expired update.
     */
    public interface VoiceTestListener {

        default void onPermissionGranted() {
        }

        ;

        default void onReceiveStart() {
        }

        ;

        default void onSkipReady() {
        }

        default void onTick(long l) {
        }

        ;

        default void onFinish() {
        }

        ;

        default void onUpload() {
        }

        ;

        default void onReceiveSubmit() {
        }

        ;

    }

    /**
     * 回调监听
     */
    public interface VoiceActionListener {
        /**
         * Actions the dialog reports back, each defaulting to nothing; showDialog supplies the
         * implementation that publishes, records, requests permission or submits.
         */
        default void onStart(long time, String lang) {
        }

        default void onRequestPermission() {
        }

        default void onReadyEnd() {
        }

        default void onRedo() {
        }

        default void onSubmit() {
        }


    }
}
