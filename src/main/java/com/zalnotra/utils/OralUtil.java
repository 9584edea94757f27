/*
 * Runs a spoken-language assessment on the client. acceptAss parses a room message into the shared
 * public fields: time limit, reference text, score thresholds and evaluation id. isShowOralDialog
 * uses the elapsed time to decide whether to open the recording popup, whose callbacks record with
 * doRecord and submit through onLocalRecord. The server score is either mapped to a level popup
 * and broadcast, or handed to the whiteboard fragment, and uploadOralData then stores it with at
 * most three attempts counted in retryTime. One lazily created instance holds all of this, so
 * setContext and setRootView must run before any method that shows UI or checks permissions, and
 * reset discards the instance.
 */
package com.zalnotra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talmeno.fragment.WBFragment;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.R;
import com.zalnotra.oralEvaluation.OralLoadingPopupWindow;
import com.zalnotra.oralEvaluation.OralPopupWindow;
import com.zalnotra.oralEvaluation.OralResultPopupWindow;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.PermissionUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one assessment at a time: each acceptAss overwrites the fields of the previous one, and
 * the popup callbacks created in showOralDialog read these fields when they fire, not when they
 * are created.
 */
public class OralUtil {

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile OralUtil instance = null;
    private View rootView;
    private Context mContext;
    private WBFragment wbFragment;
    /**
     * Request code passed with every runtime permission request made here, so the activity's
     * permission result arrives under this value.
     */
    public int REQUEST_CODED = 1000;
    /**
     * Language type from the "type" key; sent as serverType for evaluation and as langtype in the
     * score-only upload.
     */
    public  int type = 0;
    /**
     * Only the value "start" makes acceptAss record the receive time used by isShowOralDialog.
     */
    public String status = "";
    /**
     * Score thresholds in ascending order. With exactly four entries they split a score into
     * levels 1 to 5. With any other count the score goes to the whiteboard fragment, and when the
     * list is empty a failed evaluation is reported there as well.
     */
    public List<Integer> fraction = new ArrayList<>();
    public String content;
    /**
     * Allowed duration in seconds from the "time" key; the popup countdown multiplies it by 1000
     * and isShowOralDialog subtracts the elapsed time from it.
     */
    public long remainTime;
    /**
     * Difficulty value read from the integer "condition" key; sent as scoreCoeff for evaluation
     * and as level in the score-only upload.
     */
    public double condition;
    public int evaluationId;
    public int evalMode;
    /**
     * Millisecond time of the last click that doubleClick accepted.
     */
    public long lastTime;
    /**
     * Latest score returned by the evaluation request; the upload retries read this field when
     * they fire.
     */
    public double suggestedScore;
    public CountDownTimer cdTimer;
    /**
     * SoundPool sample ids loaded in acceptAss; 0 means not yet loaded and triggers loading.
     */
    public int oralVoiceId;
    public int oralResultOkId;
    /**
     * Attempt counter shared by both uploadOralData overloads; onLocalRecord zeroes it and retries
     * stop once it reaches 3.
     */
    public int retryTime = 0;
    public boolean isEv = false;//是否重新评测
    /**
     * Absolute path of the recording started by doRecord; while it is null, submitting only shows
     * a toast.
     */
    public String filePath;
    /**
     * While true, isShowOralDialog refuses to show the popup; acceptAss clears it.
     */
    public boolean isCommit = false;
    /**
     * The time argument of acceptAss for a "start" message; isShowOralDialog subtracts it from its
     * own time argument, so both must use the same unit.
     */
    public long oralTime;
    /**
     * Created lazily in acceptAss or showOralResult, and released and nulled in reset.
     */
    public SoundPool soundPool = null;
    /**
     * Read by clickPermission: combined with isShowSettingPermission, it sends the user to the app
     * settings page instead of requesting again.
     */
    public boolean isGrantDenied = false;
    public boolean isOpenAudio = false;//设置权限之前是否是开启麦克风状态
    public boolean isOralIng = false;//是否在口语评测过程中
    public boolean isModifyAudioStatus = false;
    public int beforeAudioStatus = -1;
    public boolean isNeedCheck = false;//是否需要检测权限，控制mute


    /**
     * A second construction throws while the static reference is set, so only getInstance is meant
     * to create the object.
     */
    private OralUtil() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking: the outer test avoids locking on every call, and the inner test
     * stops two threads that both saw null from each creating an object.
     */
    public static OralUtil getInstance() {
        if (instance == null) {
            synchronized (OralUtil.class) {
                if (instance == null) {
                    instance = new OralUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the static reference; code still holding the old object keeps using it, and the
     * next getInstance builds a fresh one with default field values.
     */
    public void resetInstance(){
        instance = null;
    }

    public void setWbFragment(WBFragment wbFragment) {
        this.wbFragment = wbFragment;
    }

    public void setRootView(View rootView){
        this.rootView = rootView;
    }

    /**
     * Most methods cast this context to Activity for permission requests, popups and
     * runOnUiThread, so an activity context is expected here.
     */
    public void setContext(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Clears the per-assessment flags and sound ids, frees the loaded samples by releasing the
     * pool, then drops the singleton.
     */
    public void reset(){
        isCommit = false;
        isEv = false;
        isOralIng = false;
        isModifyAudioStatus = false;
        oralVoiceId = 0;
        oralResultOkId = 0;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        resetInstance();
    }

    //通知结果
    private void sendResult(double suggestedScore){
        // If put throws, the exception is only logged and the message is still sent with whatever
        // keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result",suggestedScore);
            jsonObject.put("id",TKUserUtil.mySelf().getPeerId());
            jsonObject.put("nickName",TKUserUtil.mySelf().getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to "__allSuperUsers"; the message id carries the local peer id, giving each user's
        // result a distinct id.
        TKRoomManager.getInstance().pubMsg("SpeechAssessmentResult", "SpeechAssessmentResult_"+TKUserUtil.mySelf().getPeerId(),"__allSuperUsers", jsonObject.toString(), true,
                "SpeechAssessment",null);
    }

    //评测失败弹窗
    private void ShowOralEvFailDialog() {
        // Choosing resubmit sends the same recording again using the current condition, type and
        // content fields; callers set isEv right after showing this dialog, so a second failure
        // only toasts.
        Tools.showOralFailDialog(mContext, R.string.oral_commit_again, mContext.getString(R.string.oral_commit_fail_tip), dialog -> {
            onLocalRecord(condition, type, filePath, content, 0);
        });
    }

    /**
     * 判断口语测评权限是否打开
     */
    public void checkOralPermission() {        //判断是否有权限
        // Below Android 13 storage access uses the legacy external storage permissions, while
        // Android 13 and later use the READ_MEDIA permissions, so each branch checks and requests
        // a different set, always including RECORD_AUDIO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                // When the function setting hides the explanation, the system request is made at
                // once; otherwise an explanation joining the storage and microphone texts is
                // shown, and its button dismisses it and makes the request.
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO}, REQUEST_CODED);
                } else {
                    Tools.showPermissionDialog((Activity) mContext, mContext.getString(R.string.tk_permission_storage_desc) + "\n\n"
                            + mContext.getString(R.string.tk_permission_micphone_desc), dialog -> {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO}, REQUEST_CODED);
                            }
                    );
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{ Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.RECORD_AUDIO}, REQUEST_CODED);
                } else {
                    Tools.showPermissionDialog((Activity) mContext, mContext.getString(R.string.tk_permission_storage_desc) + "\n\n"
                            + mContext.getString(R.string.tk_permission_micphone_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.RECORD_AUDIO}, REQUEST_CODED);
                    }
                    );
                }
            }
        }

        // Runs right after the request is issued, so it only sees permissions already granted;
        // answers to the pending system dialog arrive later through the activity.
        if (hasOralPermission()) {
            OralPopupWindow.getInstance().showOrHidePermission(false);
        }
    }


     /**
     * 判断是否有权限
     *
     * @return true:有访问权限
     */
    public boolean hasOralPermission() {
        // True only when every permission of the set for the running SDK level is granted; a
        // single missing one makes it false.
        boolean has;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            has = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }else {
            has = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        return has;
    }

    /**
     * 检测是否有权限被拒绝且不再弹出系统提示（需跳转设置页）
     *
     * @return true:需跳转设置页
     */
    public boolean isShowSettingPermission() {
        // Each counter is 1 when its permission is denied and the system would show no rationale,
        // which is the state after a permanent refusal but also before the first request;
        // clickPermission combines this with isGrantDenied to tell these apart.
        int one = 0, two = 0, three = 0;
        int four = 0, five = 0, six = 0;
        // Example: on Android 12 with storage granted and the microphone permanently refused, one
        // and two stay 0, three becomes 1, and the method returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            one = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? 1 : 0;
            two = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE) ? 1 : 0;
        }else{
            four = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_DENIED)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_AUDIO) ? 1 : 0;
            five = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_VIDEO) ? 1 : 0;
            six = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_IMAGES) ? 1 : 0;
        }
        // The microphone is checked on every SDK level; the unused counters of the other branch
        // stay 0.
        three = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
                && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECORD_AUDIO) ? 1 : 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return (one != 0 || two != 0 || three != 0);
        }else {
            return (four != 0 || five != 0 || six != 0 || three != 0);
        }
    }

    /**本地录音并评测
     * @param scoreCoeff  难度系数
     * @param serverType 语言类型
     * @param filepath  录音文件路径
     * @param refText  评测文本
     * @param source  评测来源
     */
    public void onLocalRecord(Double scoreCoeff, int serverType, String filepath, String refText, int source)  {
        // Each new evaluation restarts the upload attempt count used by uploadOralData.
        retryTime = 0;
        // Multipart request: identity fields come from the room info and the local user, and
        // evalMode from the last assessment message.
        String fullUrl = RoomVariable.getInstance().getBaseUrl() + "/client/ui/v1/audioFileEvaluation";
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyId", RoomInfo.getInstance().getCompanyid());
        requestParams.put("serial", RoomInfo.getInstance().getSerial());
        requestParams.put("userId", TKUserUtil.mySelf().getPeerId());
        requestParams.put("userName", TKUserUtil.mySelf().getNickName());
        requestParams.put("serverType", serverType);
        requestParams.put("evalMode", evalMode);
        requestParams.put("scoreCoeff", scoreCoeff);
        requestParams.put("refText", refText);
        requestParams.put("source", source);
        try {
            // If the file does not exist, the exception is only logged and the request is sent
            // without the voicefile part.
            requestParams.put("voicefile", new File(filepath), "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        requestParams.put("ts", System.currentTimeMillis());

        HttpHelp.getInstance().postSign(fullUrl, RoomInfo.getInstance().getSerial(), TKUserUtil.mySelf_peerId(), requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject obj) {
                // A result of 0 means the evaluation was processed; any other result takes the
                // same failure handling as a transport failure.
                if (obj.optInt("result")==0) {
                    OralLoadingPopupWindow.getInstance().dismiss();
                    JSONObject data = obj.optJSONObject("data");
                    if (data!=null) {
                        suggestedScore = data.optDouble("SuggestedScore");
                        // Example with fraction [60,70,80,90]: a score of 75 fails the first two
                        // tests and matches 70 to 80, so level 3 is shown. A score of exactly 90
                        // shows level 5, because lower bounds are inclusive. A missing
                        // SuggestedScore gives NaN from optDouble, which matches no branch, so no
                        // popup appears, but the upload still runs.
                        if (fraction!=null&&fraction.size()==4){//按分数段显示评测等级并上传成绩
                            if (suggestedScore < fraction.get(0)) {
                                showOralResult(1, suggestedScore);
                            } else if (suggestedScore < fraction.get(1)&&suggestedScore >= fraction.get(0)) {
                                showOralResult(2, suggestedScore);
                            } else if (suggestedScore < fraction.get(2)&&suggestedScore >= fraction.get(1)) {
                                showOralResult(3, suggestedScore);
                            } else if (suggestedScore < fraction.get(3)&&suggestedScore >= fraction.get(2)) {
                                showOralResult(4, suggestedScore);
                            } else if (suggestedScore >= fraction.get(3)){
                                showOralResult(5, suggestedScore);
                            }
                            // Submits the score together with the evaluation id and the recorded
                            // file.
                            uploadOralData(evaluationId, suggestedScore, new File(filepath));
                        }else{
                            //通过白板反馈结果
                            if(wbFragment != null){
                                // 1 with the score reports success to the whiteboard; the failure
                                // paths send 0 with 0.0.
                                wbFragment.uploadAssessmentResult(1,suggestedScore);
                            }
                            // Upload without a file, carrying the language, content, duration and
                            // level fields instead.
                            uploadOralData(suggestedScore);
                        }

                    }else{
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty threshold list marks a self-started assessment, whose
                                // failure goes to the whiteboard instead of a dialog.
                                if(fraction.isEmpty()){//自主评测失败
                                    if(wbFragment != null){
                                        wbFragment.uploadAssessmentResult(0, 0.0);
                                    }
                                }else {
                                    // isEv allows one resubmission offer per assessment;
                                    // isShowOralDialog clears it when a new popup opens.
                                    if (!isEv) {//弹窗失败弹窗提示
                                        ShowOralEvFailDialog();
                                        isEv = true;
                                    } else {
                                        TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_redo_fail));
                                    }
                                }
                            }
                        });
                    }
                }else {
                    // The loading popup is closed on every outcome, so the user is never left
                    // behind it.
                    OralLoadingPopupWindow.getInstance().dismiss();
                    if(fraction.isEmpty()){//自主评测失败
                        if(wbFragment != null){
                            wbFragment.uploadAssessmentResult(0, 0.0);
                        }
                    }else {
                        if (!isEv) {//弹窗失败弹窗提示
                            ShowOralEvFailDialog();
                            isEv = true;
                        } else {
                            TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_redo_fail));
                        }
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject obj) {
                // A transport failure takes the same path as a non-zero result.
                OralLoadingPopupWindow.getInstance().dismiss();
                if(fraction.isEmpty()){//自主评测失败
                    if(wbFragment != null){
                        wbFragment.uploadAssessmentResult(0, 0.0);
                    }
                }else {
                    if (!isEv) {//弹窗失败弹窗提示
                        ShowOralEvFailDialog();
                        isEv = true;
                    } else {
                        TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_redo_fail));
                    }
                }
            }
        });
    }

    /**
     * 评测成功后弹窗
     * @param level 评测等级
     * @param suggestedScore 评测分数
     */
    public void showOralResult(int level, double suggestedScore){
        // Level and activity must be set before showPopupWindow, because the popup is shown with
        // them.
        OralResultPopupWindow.getInstance().setLevel(level);
        OralResultPopupWindow.getInstance().setActicity((Activity) mContext);
        OralResultPopupWindow.getInstance().showPopupWindow(rootView);
        // Broadcasts the score before the sound plays, so the result goes out even if playback
        // fails.
        sendResult(suggestedScore);
        if (soundPool==null) {
            // Up to 10 simultaneous streams on the music stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.play(oralResultOkId, 1, 1, 1, 0, 1);
    }

    /**
     * 上传口语成绩
     * @param evaluationid 评测id
     * @param score 评测分数
     * @param file 评测音频上传
     */
    public void uploadOralData(int evaluationid, double score,File file) {
        // Records the score under the evaluation id given by the assessment message.
        String fullUrl = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/submitEvaluationInfo";
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyid", RoomInfo.getInstance().getCompanyid());
        requestParams.put("serial", RoomInfo.getInstance().getSerial());
        requestParams.put("userid", TKUserUtil.mySelf().getPeerId());
        requestParams.put("username", TKUserUtil.mySelf().getNickName());
        requestParams.put("evaluationid", evaluationid);
        requestParams.put("score", score);
        //判断是否有文件，有就上传
        if (file!=null) {
            try {
                requestParams.put("voicefile", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        HttpHelp.getInstance().post(fullUrl, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject obj) {
                try {
                    // getInt throws when "result" is absent, and then no retry is scheduled.
                    if(obj.getInt("result") == 0) {
                        Log.i("uploadOralData", "success");
                    } else {
                        Log.i("uploadOralData", "fail" + obj + "---statusCode="+statusCode);
                        // Example: the first post fails and retryTime becomes 1, so the request is
                        // retried; the second failure makes it 2 and retries again; the third
                        // failure makes it 3 and stops, for at most three posts after
                        // onLocalRecord zeroed the counter.
                        retryTime++;
                        if (retryTime<3){
                            uploadOralData(evaluationid, suggestedScore, new File(filePath));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject obj) {
                retryTime++;
                if (retryTime<3){
                    uploadOralData(evaluationid, suggestedScore, new File(filePath));
                }
            }
        });
    }

    /**
     * Score-only upload without an evaluation id or file. Besides the score it sends the language
     * type, reference text, duration, a fixed type of 1 and the difficulty as level, all taken
     * from the last assessment message.
     */
    public void uploadOralData(double score) {
        String fullUrl = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/submitEvaluationInfo";
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyid", RoomInfo.getInstance().getCompanyid());
        requestParams.put("serial", RoomInfo.getInstance().getSerial());
        requestParams.put("userid", TKUserUtil.mySelf().getPeerId());
        requestParams.put("username", TKUserUtil.mySelf().getNickName());
        requestParams.put("score", score);
        requestParams.put("langtype", type);//口语语言类型
        requestParams.put("content", content);
        requestParams.put("duration", remainTime);
        requestParams.put("score", score);
        requestParams.put("type", 1);//口语类型
        requestParams.put("level", condition);

        HttpHelp.getInstance().post(fullUrl, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject obj) {
                try {
                    if(obj.getInt("result") == 0) {
                        Log.i("uploadOralData1", "success");
                    } else {
                        Log.i("uploadOralData1", "fail" + obj + "---statusCode="+statusCode);
                        // Shares retryTime with the other overload, so both count toward the same
                        // limit of three.
                        retryTime++;
                        if (retryTime<3){
                            uploadOralData(suggestedScore);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject obj) {
                retryTime++;
                if (retryTime<3){
                    uploadOralData(suggestedScore);
                }
            }
        });
    }


    /**
     * Tells the whiteboard the assessment started, then stops any running recording so only one
     * file is written at a time. It starts a new file named after the current millisecond time in
     * the app's external "audio" directory, and stores that path for submission.
     */
    public void doRecord(){
        if(wbFragment != null){
            wbFragment.startAssessmentResult(1);
        }
        TKRoomManager.getInstance().stopAudioRecording();
        String fileName = System.currentTimeMillis() + ".mp3";
        TKRoomManager.getInstance().startAudioRecording(mContext.getExternalFilesDir("audio") + "/" + fileName, true, false);
        filePath = mContext.getExternalFilesDir("audio") + "/" + fileName;
    }

    /**
     * 重做弹窗
     *
     */
    public void showRedoDialog() {
        // Confirming starts a fresh recording and replaces filePath; the earlier file is not
        // referenced any more.
        Tools.showOralRedoDialog(mContext, R.string.oral_tips, mContext.getString(R.string.oral_redo_tips), dialog -> {
            doRecord();
        });
    }

    /**
     * 接受主动评测
     * @param json 评测消息内容
     * @param time 接收到消息时间
     */
    public void acceptAss(String json, long time) {
        // A new assessment message re-enables showing the popup.
        isCommit = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.getString("status");
            // The samples are loaded here, ahead of isShowOralDialog, because SoundPool loads
            // asynchronously and the ready-go sound is played there.
            if (soundPool==null) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }
            if (oralVoiceId == 0) {
                oralVoiceId = soundPool.load(mContext, R.raw.readygo, 1);
                oralResultOkId = soundPool.load(mContext, R.raw.result_ok, 1);
            }
            // Any missing key throws JSONException, which is only logged; fields parsed before it
            // hold the new values, and later ones keep the previous assessment's values.
            remainTime = jsonObject.getInt("time");
            type = jsonObject.getInt("type");
            content = jsonObject.getString("content");
            condition = jsonObject.getInt("condition");
            JSONArray jsonArray = jsonObject.getJSONArray("fraction");
            // Cleared before refilling, so thresholds from an earlier message do not accumulate.
            fraction.clear();
            for (int i=0;i<jsonArray.length();i++){
                int j = jsonArray.getInt(i);
                fraction.add(j);
            }
            evaluationId = jsonObject.getInt("evaluationid");
            evalMode = jsonObject.getInt("evalMode");

            // Only a "start" status records the receive time; other statuses just refresh the
            // fields.
            if (status!=null&&status.equals("start")){
                oralTime = time;
                Log.i("oralTime",oralTime+"--remainTime="+remainTime+"--content="+content+"--fraction="+jsonArray.toString());
                Log.i("oralTime",json);
                // Publishes an empty UpdateTime message addressed to the local peer id, with the
                // flag false where sendResult passes true.
                TKRoomManager.getInstance().pubMsg("UpdateTime", "UpdateTime", TKUserUtil.mySelf().getPeerId(),new JSONObject(), false,null,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收到主动评测弹出dialog
     *
     */
    public void showOralDialog() {
        // Dismissed first, so the activity and callback below are applied to a freshly shown
        // popup.
        if (OralPopupWindow.getInstance().isShowing()){
            OralPopupWindow.getInstance().dismiss();
        }

        OralPopupWindow.getInstance().setActivity((Activity) mContext);
        OralPopupWindow.getInstance().setCallback(new OralPopupWindow.OralCallback() {
            @Override
            public void clickRedo() {
                // Taps within one second of the last accepted tap are ignored.
                if(doubleClick()) {
                    return;
                }
                showRedoDialog();
            }

            @Override
            public void clickSubmit() {
                // Recording is stopped before the path check, so it ends even when there is
                // nothing to submit.
                TKRoomManager.getInstance().stopAudioRecording();
                if (filePath == null) {
                    TKToast.customToast(mContext,mContext.getResources().getString(R.string.oral_commit_per_fail));
                    return;
                }
                // The loading popup shown here is dismissed inside the onLocalRecord callbacks.
                onLocalRecord(condition, type, filePath,content,0);
                OralLoadingPopupWindow.getInstance().setActivity((Activity) mContext);
                OralLoadingPopupWindow.getInstance().showPopupWindow(rootView);
            }

            @Override
            public void readygoEnd() {

                // Starts the countdown in milliseconds once the intro ends; recording starts only
                // when every required permission is granted.
                if (remainTime>0){
                    OralPopupWindow.getInstance().startCountTime(remainTime*1000);
                }
                if (hasOralPermission()) {
                    doRecord();
                }
            }

            @Override
            public void timeout() {
                // Closes the redo, failure and result dialogs, stops recording and submits
                // whatever was recorded, if content and a path exist.
                closeAllORalPop();
                TKRoomManager.getInstance().stopAudioRecording();
                if (content!=null&&filePath!=null){
                    onLocalRecord(condition, type, filePath,content,0);
                    OralLoadingPopupWindow.getInstance().setActivity((Activity) mContext);
                    OralLoadingPopupWindow.getInstance().showPopupWindow(rootView);
                }else {
                    TKToast.customToast(mContext,mContext.getResources().getString(R.string.oral_commit_per_fail));
                }
            }

            @Override
            public void clickPermission() {
                // When a denial has been recorded and the system will not ask again, only the
                // settings page can grant the permission; otherwise the request is made again.
                if (isGrantDenied&&isShowSettingPermission()) {
                    mContext.startActivity(PermissionUtil.getAppDetailSettingIntent(mContext));
                } else {
                    checkOralPermission();
                }
            }
        });

        OralPopupWindow.getInstance().showPopupWindow(rootView);
    }

    /**
     * 结束口语评测弹窗
     *
     */
    public void closeAllORalPop() {
        Tools.HideralRedoDialog();
        Tools.HideralFailDialog();
        OralResultPopupWindow.getInstance().dismiss();
    }

    /**
     * 防快速点击
     *
     */
    public boolean doubleClick() {
        // Example: accepted tap at t, next tap at t+400 ms returns true and keeps lastTime, and a
        // tap at t+1200 ms returns false and moves lastTime; fast repeated taps are measured from
        // the last accepted one.
        if(System.currentTimeMillis() - lastTime < 1000) {
            return true;
        }
        lastTime = System.currentTimeMillis();
        return false;
    }

    /**
     * 判断当前视图是否可以显示dialog(根据距离主动评测消息发送时间差计算)
     *
     * @param time 当前时间
     */
    public boolean isShowOralDialog(long time){
        // Elapsed time is compared with remainTime, which is in seconds, so the difference is
        // treated as seconds. Example: remainTime 60, oralTime 100 and time 130 leave 30, and the
        // popup shows "30s".
        long oralSubmitTime = (time - oralTime);
        if (remainTime-oralSubmitTime>0){
            // Per-assessment flags are reset, so each newly shown popup again allows one
            // resubmission offer.
            isModifyAudioStatus = false;//记录评测过程中上一次麦克风状态是否修改
            isEv = false;//是否重新评测

            long countDownTime = remainTime - oralSubmitTime;
            // Once isCommit is set, no popup is shown even if time remains.
            if (isCommit) {
                return false;
            }
            showOralDialog();
            OralPopupWindow.getInstance().setOrigTime(countDownTime+"s");
            OralPopupWindow.getInstance().setContent(content);
            // Arrivals less than 2 after the start play the ready-go sound and run the popup's
            // intro, whose end starts the countdown. Later arrivals skip the intro and start the
            // countdown at once; with 30 left it is started with 32000.
            if (time - oralTime < 2){
                // soundPool is created in acceptAss, which therefore has to have run before this.
                soundPool.play(oralVoiceId, 1, 1, 1, 0, 1);
            }else{
                OralPopupWindow.getInstance().skipReadyGo();
                if (countDownTime>0){
                    OralPopupWindow.getInstance().startCountTime((countDownTime+2)*1000);
                }
            }

            return true;
        }
        // No time left means the assessment has already ended, so nothing is shown.
        return false;
    }
}
