/*
 * Runs live subtitles for a room on the Microsoft Cognitive Services Speech SDK. A singleton
 * fetches a speech authorization token from the room server. It then builds either a translation
 * recognizer or a plain speech recognizer over a pushed PCM audio stream, chosen by the room's
 * student-subtitle flag. Recognition events post text to a SubtitleTextView that empties itself
 * three seconds after the last update, and the same view carries the timer that repeats the token
 * request every eight minutes. Global layout listeners keep the subtitle at the bottom of the
 * whiteboard container, and resetInstance stops the recognizers and drops the singleton.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.GetSystenLanguageUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.OneToOneRootHolder;
import com.zalnotra.ui.view.SubtitleTextView;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.velmeren.media.entity.TKAudioFrame;

import java.util.Map;

import org.json.JSONObject;

public class SpeechTranslationManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SpeechTranslationManager mInstance;
    private static String TAG = "SpeechTranslation";
    /**
     * Stays null until the server answers; both recognizer builders return early while it is
     * empty.
     */
    private String token;
    /**
     * The last measured whiteboard container size and left edge, which layout passes compare
     * against to skip repositioning when nothing moved.
     */
    private int relWbContainerHid;
    private int relWbContainerWid;
    private int relWbContainerleft;
    /**
     * Default region, overwritten by the region the token response returns.
     */
    private String SpeechRegion = "southeastasia";
    private String SpeechSubscriptionKey = "YOUR_SPEECH_SUBSCRIPTION_KEY";
    private SubtitleTextView subtitleTextView;
    private TranslationRecognizer translationRecognizer;
    private SpeechRecognizer speechRecognizer;
    /**
     * Set true when a cancel with an authentication failure triggers a token refetch, and false
     * once a new token arrives; while true, the session-stopped handlers leave isRecognizer alone.
     */
    private boolean isToken;
    private boolean isRecognizer;
    /**
     * Forces the next global layout pass to reposition the subtitle even if the container size is
     * unchanged.
     */
    private boolean isHide;
    private int mLayoutStat;
    /**
     * Kept so a token that arrives after audio starts can still build a recognizer on this stream.
     */
    private PushAudioInputStream pushAudioInputStream;
    /**
     * Cancels counted since the last final result; the translation path increments it per cancel,
     * and refetching continues while it is at most MAXRECOGNIZER, so at most six refetches in a
     * row.
     */
    private int recognizerNum = 0;
    private final static int MAXRECOGNIZER = 5;
    public static final int requestCodes = 1000;

    /**
     * The guard rejects a second construction while an instance exists; the token request is
     * posted to the main looper, so it runs after getInstance has stored mInstance.
     */
    private SpeechTranslationManager() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            onGetToken();
        });
    }

    /**
     * Posts company id, serial and own peer id to the room server; a result of 0 stores token and
     * region, then refreshes the token on an existing recognizer or, if none exists, builds one on
     * the remembered stream.
     */
    private void onGetToken() {
        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/getVoiceSign";
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyid", RoomInfo.getInstance().getCompanyid());
        requestParams.put("serial", RoomInfo.getInstance().getSerial());
        requestParams.put("userid", TKUserUtil.mySelf().getPeerId());
        HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("result") == 0) {
                    // Clears the refresh-in-progress flag so a later session stop is again
                    // reported.
                    isToken = false;
                    JSONObject data = response.optJSONObject("data");
                    token = data.optString("token");
                    SpeechRegion = data.optString("region");
                    // A student-subtitle value of 1 selects the translation path; any other value
                    // selects plain recognition of the teacher's speech.
                    if (RoomInfo.getInstance().getStu_subtitle() == 1) {
                        if (translationRecognizer != null)
                            translationRecognizer.setAuthorizationToken(token);
                        else onTranslation(pushAudioInputStream);
                    } else {
                        if (speechRecognizer != null)
                            speechRecognizer.setAuthorizationToken(token);
                        else onSpeechRecognizer(pushAudioInputStream);
                    }
                } else {
                    Log.i(TAG, response.toString());
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject res) {
                Log.i(TAG, "");
            }
        });
        // Reschedules itself through the view every 480000 ms (eight minutes); before a subtitle
        // view exists no repeat is scheduled.
        if (subtitleTextView != null)
            subtitleTextView.postDelayed(getToken, 8 * 60 * 1000);
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, the inner one
     * stops two threads both constructing.
     */
    public static SpeechTranslationManager getInstance() {
        if (null == mInstance) {
            synchronized (SpeechTranslationManager.class) {
                if (null == mInstance) {
                    mInstance = new SpeechTranslationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 重置单例
     */
    public void resetInstance() {
        // Removes the refresh timer before detaching the view, then stops and closes both
        // recognizers; clearing mInstance last makes the next getInstance build a fresh instance
        // and fetch a new token.
        if (subtitleTextView != null)
        subtitleTextView.removeCallbacks(getToken);
        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(subtitleTextView);
        subtitleTextView = null;
        if (translationRecognizer != null) {
            translationRecognizer.stopContinuousRecognitionAsync();
            translationRecognizer.close();
        }
        translationRecognizer = null;
        if (speechRecognizer != null) {
            speechRecognizer.stopContinuousRecognitionAsync();
            speechRecognizer.close(); }
        speechRecognizer = null;
        mInstance = null;
    }

    /**
     * Creates the subtitle view, restarts the token refresh timer on it and pins it to the bottom
     * of the parent; layouts 2 and 3 span the screen width minus 20 with a 10-pixel left margin.
     */
    public void onInitSubTitleView(Context context, OneToManyRootHolder holder) {
        subtitleTextView = new SubtitleTextView(context);
        subtitleTextView.removeCallbacks(getToken);
        subtitleTextView.postDelayed(getToken, 8 * 60 * 1000);
        subtitleTextView.setTextColor(Color.WHITE);
        subtitleTextView.setShadowLayer(1, 0, 1, Color.parseColor("#cc000000"));
        subtitleTextView.setTextSize(22);
        holder.tk_rel_parent.addView(subtitleTextView);
        subtitleTextView.postInvalidate();
        subtitleTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        subtitleTextView.setLayoutParams(relativeParams);
        if (mLayoutStat == 3 || mLayoutStat == 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
            layoutParams.width = ScreenScale.getScreenWidth(context) - 20;
            layoutParams.leftMargin = 10;
            layoutParams.bottomMargin = 30;
            subtitleTextView.setLayoutParams(layoutParams);
        }

        // Runs on every layout pass, but repositions only when the container size changed or
        // isHide is set; the subtitle then spans the container width minus 20, starting 10 pixels
        // in.
        holder.rel_wb_container.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int width = holder.rel_wb_container.getMeasuredWidth();
            int height = holder.rel_wb_container.getMeasuredHeight();
            if (subtitleTextView == null) return;
            if (!isHide) {
                if (width == relWbContainerWid && height == relWbContainerHid) {
                    return;
                }
            }
            isHide = false;
            relWbContainerWid = width;
            relWbContainerHid = height;
            RelativeLayout.LayoutParams layoutParamsTemp = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
            int[] location = new int[2];
            holder.rel_wb_container.getLocationInWindow(location);
            int leftX = location[0];
            int leftY = location[1];
            layoutParamsTemp.width = relWbContainerWid - 20;
            layoutParamsTemp.leftMargin = leftX +  10;
            // Lifts the subtitle to the container's bottom edge plus the page view height; for a
            // 1920 screen, container top 200, height 1000 and page view 100, the margin is 1920 -
            // 1200 + 100 = 820.
            layoutParamsTemp.bottomMargin = ScreenScale.getScreenHeight(context) - (leftY + relWbContainerHid) + holder.tk_page_view.getMeasuredHeight();
            subtitleTextView.setLayoutParams(layoutParamsTemp);
        });
    }

    /**
     * Same setup for the one-to-one room, except that the layout listener also tracks the
     * container's left edge and ignores passes where width or height is zero.
     */
    public void onInitSubTitleView(Context context, OneToOneRootHolder holder) {
        subtitleTextView = new SubtitleTextView(context);
        subtitleTextView.removeCallbacks(getToken);
        subtitleTextView.postDelayed(getToken, 8 * 60 * 1000);
        subtitleTextView.setTextColor(Color.WHITE);
        subtitleTextView.setShadowLayer(11, 2, 10, Color.BLACK);
        subtitleTextView.setTextSize(22);
        holder.tk_rel_parent.addView(subtitleTextView);
        subtitleTextView.postInvalidate();
        subtitleTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        subtitleTextView.setLayoutParams(relativeParams);
        if (mLayoutStat == 3 || mLayoutStat == 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
            layoutParams.width = ScreenScale.getScreenWidth(context) - 20;
            layoutParams.leftMargin = 10;
            layoutParams.bottomMargin = 30;
            subtitleTextView.setLayoutParams(layoutParams);
        }

        holder.rel_wb_container.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int width = holder.rel_wb_container.getMeasuredWidth();
            int height = holder.rel_wb_container.getMeasuredHeight();
            int left = holder.rel_wb_container.getLeft();
            // A zero size means the container is not laid out yet; positioning from it would give
            // a negative width.
            if (width==0|| height==0 )return;
            if (subtitleTextView == null) return;
            if (!isHide) {
                if (left == relWbContainerleft) {
                    if (width == relWbContainerWid && height == relWbContainerHid) {
                        return;
                    }
                }
            }
            isHide = false;
            relWbContainerWid = width;
            relWbContainerHid = height;
            relWbContainerleft = left;
            RelativeLayout.LayoutParams layoutParamsTemp = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
            int[] location = new int[2];
            holder.rel_wb_container.getLocationInWindow(location);
            int leftX = location[0];
            int leftY = location[1];
            layoutParamsTemp.width = relWbContainerWid - 20;
            layoutParamsTemp.leftMargin = leftX +  10;
            layoutParamsTemp.bottomMargin = ScreenScale.getScreenHeight(context) - (leftY + relWbContainerHid) + holder.tk_page_view.getMeasuredHeight();
            subtitleTextView.setLayoutParams(layoutParamsTemp);
        });
    }

    /**
     * Empties the subtitle; setSubTitleText schedules it three seconds after each update.
     */
    private Runnable clearText=()-> {
        if (subtitleTextView!=null)
            subtitleTextView.setText("", TextView.BufferType.NORMAL);
    };

    /**
     * Lets the refresh be posted to and removed from the view's queue as one Runnable instance.
     */
    private Runnable getToken =()-> onGetToken();

    /**
     * Maps a frame to a PCM format; bits per sample are 8 times bytes per sample, so a 2-byte
     * frame gives 16-bit audio.
     */
    public static AudioStreamFormat onGetAudioStreamFormat(TKAudioFrame tkAudioFrame) {
        return AudioStreamFormat.getWaveFormatPCM(tkAudioFrame.samplesPerSec, (short) (8 * tkAudioFrame.bytesPerSample), (short) tkAudioFrame.channels);
    }

    /**
     * Synchronized on the singleton, so a call from the token callback and one from the audio side
     * run one at a time; the stream is stored before the token check so a later token can start
     * recognition.
     */
    public synchronized void onTranslation(final PushAudioInputStream pushAudioInputStream) {
        this.pushAudioInputStream=pushAudioInputStream;
        if (TextUtils.isEmpty(token) || pushAudioInputStream == null) return;
        try {
            AudioConfig audioInput = AudioConfig.fromStreamInput(pushAudioInputStream);
            SpeechTranslationConfig config =
                    SpeechTranslationConfig.fromAuthorizationToken(token, SpeechRegion);
            // Recognizes in the room's teacher subtitle language and translates into the phone's
            // language.
            config.setSpeechRecognitionLanguage(RoomInfo.getInstance().getTea_subtitle_language());
            config.addTargetLanguage(GetSystenLanguageUtil.getPhoneLanguage(subtitleTextView.getContext()));
            translationRecognizer = new TranslationRecognizer(config, audioInput);
            // Partial translations are shown as they arrive, one per target language.
            translationRecognizer.recognizing.addEventListener((s, e) -> {
                for (Map.Entry<String, String> entry : e.getResult().getTranslations().entrySet()) {
                    Log.i(TAG, "原文：" + e.getResult().getText() + "--正在翻译： " + entry.getValue());
                    setSubTitleText(entry.getValue());
                }
            });
            // A final result resets the cancel counter, so the refetch budget starts over after
            // each successful phrase.
            translationRecognizer.recognized.addEventListener((s, e) -> {
                for (Map.Entry<String, String> entry : e.getResult().getTranslations().entrySet()) {
                    Log.i(TAG, "原文：" + e.getResult().getText() + "--翻译结果： " + entry.getValue());
                    recognizerNum = 0;
                    setSubTitleText(entry.getValue());
                }
            });
            // An authentication failure within the budget refetches the token, which then updates
            // this recognizer; other failures, or too many in a row, stop recognition.
            translationRecognizer.canceled.addEventListener((sender, event) -> {
                if (event.getErrorCode() == CancellationErrorCode.AuthenticationFailure && recognizerNum <= MAXRECOGNIZER) {
                    isToken = true;
                    onGetToken();
                } else {
                 translationRecognizer.stopContinuousRecognitionAsync();
                }
                recognizerNum++;
                Log.i(TAG, "cancel: ErrorCode=" + String.valueOf(event.getErrorCode())
                        + "  reason=" + String.valueOf(event.getReason()) + "  details=" + event.getErrorDetails());
            });
            // Reported only when not waiting for a token and within the budget; it then shows a
            // stop message and clears isRecognizer.
            translationRecognizer.sessionStopped.addEventListener((a, b) -> {
                Log.i(TAG, "停止服务");
                if (!isToken && recognizerNum <= MAXRECOGNIZER) {
                    setSubTitleText("停止服务");
                    isRecognizer = false;
                }
            });
            // Blocks until the service confirms the start; isRecognizer becomes true only after
            // that, and any exception is printed and swallowed.
            translationRecognizer.startContinuousRecognitionAsync().get();
            Log.i(TAG, "开始服务");
            isRecognizer = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Same flow as onTranslation but transcribes without translating; its cancel handler never
     * raises the counter, and a session stop shows no message.
     */
    public synchronized void onSpeechRecognizer(final PushAudioInputStream pushAudioInputStream) {
        this.pushAudioInputStream=pushAudioInputStream;
        if (TextUtils.isEmpty(token) || pushAudioInputStream == null) return;
        try {
            AudioConfig audioInput = AudioConfig.fromStreamInput(pushAudioInputStream);
            SpeechConfig config =
                    SpeechConfig.fromAuthorizationToken(token, SpeechRegion);
            config.setSpeechRecognitionLanguage(RoomInfo.getInstance().getTea_subtitle_language());
            speechRecognizer = new SpeechRecognizer(config, audioInput);
            // Shows each partial transcription and then the final one, which also resets the
            // cancel counter.
            speechRecognizer.recognizing.addEventListener((s, e) -> {
                Log.i(TAG, "原文：" + e.getResult().getText());
                setSubTitleText(e.getResult().getText());
            });
            speechRecognizer.recognized.addEventListener((s, e) -> {
                Log.i(TAG, "原文：" + e.getResult().getText());
                setSubTitleText(e.getResult().getText());
                recognizerNum = 0;
            });
            speechRecognizer.canceled.addEventListener((s, e) -> {
                Log.i(TAG, "cancel: ErrorCode=" + String.valueOf(e.getErrorCode())
                        + "  reason=" + String.valueOf(e.getReason()) + "  details=" + e.getErrorDetails());
                if (e.getErrorCode() == CancellationErrorCode.AuthenticationFailure && recognizerNum <= MAXRECOGNIZER) {
                    isToken = true;
                    onGetToken();
                } else {
                    speechRecognizer.stopContinuousRecognitionAsync();
                }
                Log.i(TAG, "cancel: ErrorCode=" + String.valueOf(e.getErrorCode())
                        + "  reason=" + String.valueOf(e.getReason()) + "  details=" + e.getErrorDetails());
            });
            speechRecognizer.sessionStopped.addEventListener((a, b) -> {
                Log.i(TAG, "停止服务");
                if (!isToken && recognizerNum <= MAXRECOGNIZER) {
                    isRecognizer = false;
                }
            });
            speechRecognizer.startContinuousRecognitionAsync().get();
            Log.i(TAG, "开始服务");
            isRecognizer = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Recognizer events arrive off the UI thread, so the text is posted to the view; the null
     * check repeats inside because resetInstance may run between post and execution.
     */
    private void setSubTitleText(String originalText) {
        if (subtitleTextView != null) {
            subtitleTextView.post(() -> {
                if (subtitleTextView != null) {
                    subtitleTextView.setText(originalText, TextView.BufferType.NORMAL);
                    // Each update cancels the pending clear and schedules a new one 3000 ms later,
                    // so text vanishes three seconds after the last update.
                    subtitleTextView.removeCallbacks(clearText);
                    subtitleTextView.postDelayed(clearText, 3000);
                }
            });
        }
    }

    public SubtitleTextView getSubtitleTextView() {
        return subtitleTextView;
    }

    /**
     * Stops recognition without closing; the recognizers stay set, so a later token response
     * refreshes their token instead of building new ones.
     */
    public void onStopSpeech() {
        if(translationRecognizer!=null)  translationRecognizer.stopContinuousRecognitionAsync();
        if(speechRecognizer!=null) speechRecognizer.stopContinuousRecognitionAsync();
    }

    /**
     * Any layout other than 2 or 3 only sets isHide, so the next layout pass repositions over the
     * container; layouts 2 and 3 stretch the subtitle across the screen at once.
     */
    public void setRoomLayout(int layout) {
        mLayoutStat = layout;
        if (mLayoutStat != 3 && mLayoutStat != 2) {
            isHide = true;
            return;
        }
        if (subtitleTextView!=null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtitleTextView.getLayoutParams();
            layoutParams.width = ScreenScale.getScreenWidth(subtitleTextView.getContext()) - 20;
            layoutParams.leftMargin = 10;
            layoutParams.bottomMargin = 30;
            subtitleTextView.setLayoutParams(layoutParams);
        }
    }

    /**
     * True after a start completes, until a session stop occurs outside a token refresh and within
     * the budget.
     */
    public boolean isRecognizer() {
        return isRecognizer;
    }
}
