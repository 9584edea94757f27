/*
 * Lists recorded voice answers, each row with a nickname, a play button, a seek bar, an mm:ss
 * duration and, when enabled, the translated text. All rows share one MediaPlayer and one Timer. A
 * tap on a play button resets the previously active row, remembers the tapped row's views, and
 * calls playAudio. playAudio replaces any existing player, streams the bean's URL, and starts a
 * timer that copies the playback position onto the active seek bar every 200 ms. Beans with no
 * duration get it from the URL's metadata during binding, and releaseMediaPlayer frees the player
 * and timer.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalnotra.R;
import com.zalnotra.entity.VoiceSummitBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceAnswerAdapter extends BaseRecyclerViewAdapter<VoiceSummitBean> {
    /**
     * Shared by all rows; null when nothing is loaded, and created fresh for each playback.
     */
    private MediaPlayer mediaPlayer;
    private Timer playerTimer;
    /**
     * True only from onPrepared until completion or failure; keeps the timer from reading position
     * from an unprepared player.
     */
    private boolean isPrepare;
    /**
     * Views of the row that last started playback; the next tap uses them to reset that row before
     * switching.
     */
    private ImageView currentPlay;
    private SeekBar currentSeekBar;
    private MediaMetadataRetriever retriever;
    /**
     * Defaults to true; when false, the divider and text of every row are hidden.
     */
    private boolean isShowContent = true;

    public VoiceAnswerAdapter(Context context, List<VoiceSummitBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setShowContent(boolean isShowContent) {
        this.isShowContent = isShowContent;
    }

    @Override
    protected void onBindData(RecyclerViewHolder h, VoiceSummitBean bean, int pos) {
        h.getTextView(R.id.tk_answer_name).setText(bean.getNickName());
        ImageView imageView = h.getImageView(R.id.tk_answer_play);
        // Cleared on each bind because a reused row may still show the playing state of another
        // bean.
        imageView.setSelected(false);
        imageView.setOnClickListener(v -> {
            if (currentSeekBar != null) {
                currentSeekBar.setProgress(0);
            }
            if (currentPlay != null) {
                currentPlay.setSelected(false);
            }

            currentSeekBar = (SeekBar) h.getView(R.id.tk_sb_answer);
            currentPlay = h.getImageView(R.id.tk_answer_play);
            playAudio(bean);
        });

        // A duration of zero or less means unknown. It is looked up once and stored in the bean,
        // so later binds skip the lookup.
        if (bean.getDuration() <= 0) {
            getDuration(bean);
        }

        // Durations are in milliseconds; 125000 is shown as 02:05.
        h.getTextView(R.id.tk_answer_time).setText(formatDuration(bean.getDuration()));

        if (isShowContent) {
            h.getView(R.id.tk_answer_line).setVisibility(View.VISIBLE);
            h.getTextView(R.id.tk_answer_content).setVisibility(View.VISIBLE);
            // Both a null and an empty transcript show the placeholder string.
            if (TextUtils.isEmpty(bean.getTransContent())) {
                h.getTextView(R.id.tk_answer_content).setText(R.string.tk_no_content);
            } else {
                h.getTextView(R.id.tk_answer_content).setText(bean.getTransContent());
            }
        } else {
            h.getView(R.id.tk_answer_line).setVisibility(View.GONE);
            h.getTextView(R.id.tk_answer_content).setVisibility(View.GONE);
        }
    }


    public void playAudio(VoiceSummitBean bean) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Cleared before the new player is prepared, so the timer skips ticks until onPrepared
            // sets it again.
            isPrepare = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(bean.getAudioUrl());
            mediaPlayer.prepareAsync();
            // Max 100 is a placeholder until onPrepared knows the real length; then max becomes
            // the duration in milliseconds and progress the position in milliseconds.
            currentSeekBar.setProgress(0);
            currentSeekBar.setMax(100);
            mediaPlayer.setOnPreparedListener((mp) -> {
                mp.start();
                currentPlay.setSelected(true);
                isPrepare = true;
                if (mediaPlayer != null) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duation = mediaPlayer.getDuration();
                    // Storing the real duration in the bean lets later binds show it without a
                    // metadata lookup.
                    bean.setDuration(duation);
                    if (currentSeekBar != null) {
                        currentSeekBar.setMax(duation);
                        currentSeekBar.setProgress(position);
                    }
                }

            });

            // On completion the player releases itself, the row is reset, and the timer is
            // cancelled so it stops polling.
            mediaPlayer.setOnCompletionListener((mp) -> {
                mp.release();
                mediaPlayer = null;
                isPrepare = false;
                currentSeekBar.setProgress(0);
                currentPlay.setSelected(false);
                if (playerTimer != null) {
                    playerTimer.cancel();
                }
            });

            // Cancelling the previous timer ensures that only one timer drives the seek bar.
            if (playerTimer != null) {
                playerTimer.cancel();
            }
            playerTimer = new Timer();
            // Runs immediately and then every 200 ms; the checks skip ticks until the player is
            // prepared and playing, and the catch keeps one failed tick from ending the timer
            // thread.
            playerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null && isPrepare && mediaPlayer.isPlaying() && currentSeekBar != null) {
                            currentSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 200);
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPrepare = false;
            if (currentPlay != null) {
                currentPlay.setSelected(false);
            }
        }
    }

    /**
     * Truncates to whole seconds and does not cap minutes: 3700000 gives 3700 seconds, shown as
     * 61:40.
     */
    public String formatDuration(long duration) {
        int totalSeconds = (int) (duration / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Stops and frees the player and timer and nulls both, so a later playAudio starts fresh; the
     * remembered row views are left as they are.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerTimer != null) {
            playerTimer.cancel();
            playerTimer = null;
        }
    }

    /**
     * Leaves the duration unchanged when the URL is empty or an exception is thrown, so the lookup
     * runs again on the next bind. Missing metadata stores 0.
     */
    private void getDuration(VoiceSummitBean bean) {
        if (TextUtils.isEmpty(bean.getAudioUrl())) {
            return;
        }

        try {
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
            }
            // The empty map is passed as request headers for the URL.
            retriever.setDataSource(bean.getAudioUrl(), new HashMap());
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is the duration in milliseconds, as text.
            bean.setDuration(!TextUtils.isEmpty(dur) ? Long.parseLong(dur) : 0);
            retriever.release();
            // a released retriever cannot be reused
            retriever = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
