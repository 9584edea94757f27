/*
 * Converts raw I420 frame bytes to packed ARGB pixels, and mirrors a shared static bitmap into a
 * view's background, cropped to a W by H aspect ratio. roatePicture depends on bmp being assigned
 * elsewhere; while it is null, roatePicture retries through the view, up to 8 times.
 */
package com.zalnotra.utils;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.tkwebrtc.VideoFrame;

/***
 * webrtc视频数据处理
 *
 */
public class VideoDateUtil {
    public static Bitmap bmp;//定义一个Bitmap
    
    /**
     * Counts retry attempts in roatePicture; reset when a chain of retries gives up.
     */
    private static int RELOAD;

    /**
     * Expects an I420 buffer: a full Y plane of width*height bytes, then U and V planes of a
     * quarter of that size each, so the array must hold at least size*3/2 bytes.
     */
    public static int[] yuvI420toARGB(byte[] yuv, int width, int height) {
        int size = width * height;
        int u, v, y1;

        int[] rgb1 = new int[size];

        for (int i = 0; i < size; i ++) {
            // Each 2x2 block of pixels shares one chroma sample. For a width of 4, pixel 5 (row 1,
            // column 1) maps to 0, and pixel 10 (row 2, column 2) maps to 1 + 1*2 = 3.
            int nu = (i%width)/2 + (i/width)/2*(width/2);
            y1 = yuv[i] & 0xff;
            u = yuv[size + nu] & 0xff;
            v = yuv[size + size / 4 + nu] & 0xff;

            // 套用公式
            int r = (int) (y1 + 1.5748 * (v - 128));
            int g = (int) (y1 - (0.4681 * (v - 128) + 0.1872 * (u - 128)));
            int b = (int) (y1 + 1.8556 * (u - 128));

            // The coefficient products can go past 0..255, so each channel is clamped before
            // packing.
            if (r > 255) r = 255;
            else if (r < 0) r = 0;
            if (g > 255) g = 255;
            else if (g < 0) g = 0;
            if (b > 255) b = 255;
            else if (b < 0) b = 0;
            // Alpha is always 0xff, and the channels are packed as ARGB.
            rgb1[i] = (0xff000000) | ((r << 16) & 0xff0000)
                    | ((g << 8) & 0xff00) | (b & 0xff);
        }

        return rgb1;
    }

    public VideoDateUtil() {

    }
    
    public static void onSetYuvDate(VideoFrame videoDate) {
    }

    public static void roatePicture(boolean leftOrRight, View v, int W, int H) {
        if (v == null) {
            return;
        }
        if (bmp == null) {
            // While bmp is null, this reschedules itself on the view every 100 ms. The chain stops
            // on the attempt where RELOAD equals 8, which resets it for the next chain.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RELOAD++;
                    if(RELOAD==8){
                        RELOAD = 0;
                        return;
                    }
                    roatePicture(leftOrRight, v, W, H);
                }
            }, 100);

            return ;
        }
        Camera camera = new Camera();
        camera.save();
        Matrix mtx =  new Matrix();
        if (leftOrRight) {
            // Rotating 180 degrees about Y mirrors horizontally, and about X mirrors vertically.
            camera.rotateY(180.0f);
        } else {
            camera.rotateX(180.0f);
        }
        camera.getMatrix(mtx);
        camera.restore();

        mtx.preTranslate(bmp.getWidth() >> 1, bmp.getHeight() >> 1);
        mtx.postTranslate(bmp.getWidth(), bmp.getHeight());
        Bitmap bitmap = null;
        try {
            // The source area is cropped to the W:H aspect ratio. For example, a 640x640 bitmap
            // with W 4 and H 3 gives r 0.75, a y offset of 80, and a height of 480.
            if (W > H) {
                float r = (float)H / W;
                bitmap = Bitmap.createBitmap(bmp, 0, (int)(bmp.getHeight() * (1.0f - r)) / 2, bmp.getWidth(), (bmp.getHeight() * H) / W, mtx, true);
            } else if (W == H) {
                bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
            } else {
                float r = (float)W / H;
                bitmap = Bitmap.createBitmap(bmp, (int)(bmp.getWidth() * (1.0f - r)) / 2, 0, (bmp.getWidth() * W) / H, bmp.getHeight(), mtx, true);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        if (bitmap != null) {
            v.setBackground(new BitmapDrawable(bitmap));
        }
    }
}
