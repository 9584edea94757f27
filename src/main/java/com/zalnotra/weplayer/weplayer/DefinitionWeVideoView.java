package com.zalnotra.weplayer.weplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnotra.weplayer.listener.DefinitionMediaPlayerControl;

import java.util.LinkedHashMap;

/**
 * 可切换清晰度的播放视图：清晰度名 -> 地址，默认播第一项；播放状态另报给 PlayPauseListener
 */
public class DefinitionWeVideoView extends BaseWeVideoView implements DefinitionMediaPlayerControl {

    private static boolean isM3u8;
    private static boolean isM3u8Downed;

    private LinkedHashMap<String, String> mDefinitionMap;
    private PlayPauseListener playPauseListener;
    private String companyId;
    private String userId;
    private String recordTitle;
    private String serial;

    public interface PlayPauseListener {
        void onMediaPlay();

        void onMediaPause();

        void onMediaStop();

        void onMediaPrepare();
    }

    public DefinitionWeVideoView(Context context) {
        super(context);
    }

    public DefinitionWeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setIsM3u8(boolean m3u8) {
        isM3u8 = m3u8;
    }

    public static void setIsM3u8Downed(boolean m3u8Downed) {
        isM3u8Downed = m3u8Downed;
    }

    public void setInitId(String companyId, String userId) {
        this.companyId = companyId;
        this.userId = userId;
    }

    public void setRecordtitleAndSerial(String recordTitle, String serial) {
        this.recordTitle = recordTitle;
        this.serial = serial;
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    public AbstractPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public void setDefinitionVideos(LinkedHashMap<String, String> videos) {
        mDefinitionMap = videos;
        if (videos != null && !videos.isEmpty()) {
            mUrl = videos.values().iterator().next();
        }
    }

    /**
     * 换到另一清晰度的地址，从当前位置接着播
     */
    @Override
    public void switchDefinition(String videoUrl) {
        long position = getCurrentPosition();
        mUrl = videoUrl;
        mCurrentPosition = position;
        start(true);
    }

    @Override
    public LinkedHashMap<String, String> getDefinitionData() {
        return mDefinitionMap;
    }

    @Override
    protected void setPlayState(int playState) {
        super.setPlayState(playState);
        if (playPauseListener == null) {
            return;
        }
        if (playState == STATE_PREPARED) {
            playPauseListener.onMediaPrepare();
        } else if (playState == STATE_PLAYING) {
            playPauseListener.onMediaPlay();
        } else if (playState == STATE_PAUSED) {
            playPauseListener.onMediaPause();
        } else if (playState == STATE_IDLE || playState == STATE_PLAYBACK_COMPLETED) {
            playPauseListener.onMediaStop();
        }
    }
}
