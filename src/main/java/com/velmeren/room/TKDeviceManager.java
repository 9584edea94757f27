/*
 * Runs a local camera preview test through the media engine. startVideoTest selects the camera,
 * starts local media and, after 500 ms on a one-off scheduled thread, attaches the given renderer.
 * stopVideoTest cancels that attach if it is still pending and stops the engine's test renderer.
 * isPlaying lets a repeated start for the same camera return early.
 */
package com.velmeren.room;

import android.util.Log;

import com.velmeren.media.TKMediaEngine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.tkwebrtc.SurfaceViewRenderer;

public class TKDeviceManager {


    private TKMediaEngine tkMediaEngine;
    private boolean isPlaying = false;
    private SurfaceViewRenderer surfaceViewRenderer;
    private ScheduledFuture<?> pendingRenderer;

    public TKDeviceManager(TKMediaEngine tkMediaEngine){
        this.tkMediaEngine = tkMediaEngine;
    }

    void startVideoTest(boolean isFront, SurfaceViewRenderer view) {

        if (view == null) {
            Log.e("TKDeviceManager", "startVideoTest view is null!");
            return;
        }

        // The view is stored and mirrored even when the engine is null and the method then
        // returns.
        surfaceViewRenderer = view;
        surfaceViewRenderer.setMirror(true);
        if ( tkMediaEngine == null)
            return;

        // Already previewing the requested camera
        if (isPlaying && isFront == tkMediaEngine.isFrontCamera())
            return;

        isPlaying = true;
        tkMediaEngine.selectCameraPosition(isFront);
        tkMediaEngine.startLocalMedia();

        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        pendingRenderer = executor.schedule(new Runnable() {
            @Override
            public void run() {
                tkMediaEngine.setVideoTestRenderer(view);
            }
        }, 500, TimeUnit.MILLISECONDS);
        // Shutdown still lets the already scheduled delayed task run, because a scheduled executor
        // runs existing delayed tasks after shutdown by default; the thread then ends.
        executor.shutdown();

    }

    void stopVideoTest() {
        isPlaying = false;
        if (pendingRenderer != null) {
            // With false, an attach that is already running is not interrupted; if it has run,
            // cancel has no effect.
            pendingRenderer.cancel(false);
            pendingRenderer = null;
        }
        if (tkMediaEngine != null) {
            tkMediaEngine.stopVideoTestRenderer();
        }
    }

}
