/*
 * Full-screen playback screen for one recorded video passed in the launch intent. onCreate builds
 * a DefinitionController and wires it into the DefinitionWeVideoView along with a cache-enabled
 * SurfaceView config. It then hands the view a one-entry definition map holding the URL and starts
 * playback. The view pauses on stop and resumes on resume. The view is released either by the
 * controller's dismiss callback or by onDestroy, whichever runs first.
 */
package com.zalnotra.weplayer.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnotra.R;
import com.zalnotra.weplayer.listener.OnVideoViewStateChangeListener;
import com.zalnotra.weplayer.listener.VideoNextSetListener;
import com.zalnotra.weplayer.util.UtilBase;
import com.zalnotra.weplayer.videocontroller.DefinitionController;
import com.zalnotra.weplayer.weplayer.BaseWeVideoView;
import com.zalnotra.weplayer.weplayer.DefinitionWeVideoView;
import com.zalnotra.weplayer.weplayer.PlayerConfig;

import java.util.LinkedHashMap;

public class PlayBackMp4Activity extends AppCompatActivity implements VideoNextSetListener {

    private DefinitionWeVideoView weVideoView;
    private DefinitionController controller;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilBase.init(this);
        setContentView(R.layout.tk_play_back_activity);

        // Extras are read by these exact keys; a missing one arrives as null.
        String mp4Url = getIntent().getStringExtra("mp4Url");
        String mp4Title = getIntent().getStringExtra("mp4Title");
        String recordtitle = getIntent().getStringExtra("recordtitle");
        String serial = getIntent().getStringExtra("serial");
        String company_id = getIntent().getStringExtra("company_id");
        String user_id = getIntent().getStringExtra("user_id");

        weVideoView = (DefinitionWeVideoView) findViewById(R.id.dwv_1);

        controller = new DefinitionController(PlayBackMp4Activity.this);

        weVideoView.setInitId(company_id, user_id);
        //Set video controller
        weVideoView.setVideoController(controller);
        // These setters are static, so they change DefinitionWeVideoView class-wide, not only this
        // view.
        DefinitionWeVideoView.setIsM3u8(true);
        DefinitionWeVideoView.setIsM3u8Downed(false);
        PlayerConfig config  = new PlayerConfig.Builder()
                .enableCache()
                .usingSurfaceView()
                .build();
        weVideoView.setPlayerConfig(config);

        controller.setVideoNextSetListener(this);
        controller.setSpeed();
        controller.setTitle(mp4Title);

        // Insertion order is kept, so this single entry is the first and only definition offered.
        LinkedHashMap<String, String> videos = new LinkedHashMap<>();
        videos.put("标清", mp4Url);
        weVideoView.setTitle(mp4Title);
        weVideoView.startFullScreen();
        weVideoView.setDefinitionVideos(videos);
        weVideoView.setRecordtitleAndSerial(recordtitle, serial);

        weVideoView.setVideoController(controller);
        weVideoView.start(false);



        weVideoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // When the play state reports 2, playback is started again with the same argument
                // as the first start.
                if (playState == 2) {
                    weVideoView.start(false);
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each reset of the view also restores the controller's speed, which setSpeed set up
        // above.
        weVideoView.setOnResetListener(new BaseWeVideoView.OnResetListener() {
            @Override
            public void onReset() {
                controller.resetSpeed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The null check and the nulling pair with onDissmissVideo: after it releases and
        // finishes, onDestroy finds null and does not release a second time.
        if (weVideoView != null) {
            weVideoView.release();
            weVideoView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is null after a dismiss, so pausing is skipped once the view is released.
        if(weVideoView!=null){
            weVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(weVideoView!=null){
            weVideoView.resume();
        }
    }

    @Override
    public void onDissmissVideo() {
        // The release runs before finish, so the player is freed without waiting for onDestroy.
        if (weVideoView != null) {
            weVideoView.release();
            weVideoView = null;
        }
        finish();
    }

    /**
     * Progress reports, play-by-name and intent clicks from the controller are ignored here.
     */
    @Override
    public void onReportVideo(long duration, long currentTime, String mark) {

    }

    @Override
    public void onPlayVideo(String name) {

    }

    @Override
    public void onIntentClick() {


    }
}
