package com.velmeren.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Camera;

import com.velmeren.utils.LooperExecutor;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.PeerConnectionFactory;

/** A camera picked by name on a device with three cameras (front, back, back) is the one in use, with its own facing. */
@RunWith(RobolectricTestRunner.class)
public class MediaResourceManagerTest {
    @Test
    public void switchingByNameTakesThatCamera() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(i, camera);
        }
        TKMediaEngine.NBMPeerConnectionParameters params = new TKMediaEngine.NBMPeerConnectionParameters();
        params.videoCallEnabled = true;
        LooperExecutor executor = new LooperExecutor();
        EglBase.Context egl = EglBase.create().getEglBaseContext();
        MediaResourceManager media = new MediaResourceManager(params, executor, new PeerConnectionFactory(), context, egl, false,
                (FrameCallback) Proxy.newProxyInstance(FrameCallback.class.getClassLoader(), new Class[]{FrameCallback.class},
                        (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        media.createLocalMediaStream(egl);
        media.switchCamera("2");
        media.switchCamera("1");
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        assertEquals("1", media.getCurrentCameraName());
        assertEquals(MediaResourceManager.NBMCameraPosition.BACK, media.getCurrentCameraPosition());
    }
}
