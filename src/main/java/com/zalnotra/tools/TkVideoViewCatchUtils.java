/*
 * Keeps a process-wide pool of TkSurfaceViewRenderer views, each mapped to the peer id it
 * currently shows, so renderers are reused instead of created for every video. An empty string in
 * the map marks a renderer as free. getRenderer hands out a free or already-matching renderer, or
 * creates one, and initializes each with one shared EglBase context. onClearSurfaceViewPeerid
 * returns a renderer to the pool by releasing it, re-initializing it and marking it free.
 * onClearAllSurfaceViewPeerid releases every renderer and the EglBase and empties the pool.
 * getRenderer runs under a lock on this instance.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.talmeno.utils.TKLog;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.utils.TKUserUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;

public class TkVideoViewCatchUtils {
    /**
     * Counter for generated peer ids; reset to 0 by onClearAllSurfaceViewPeerid.
     */
    private int count;

    private static TkVideoViewCatchUtils mInstance;
    private EglBase eglBase;
    /**
     * Renderer to peer id: "" means free, "main" marks the local user's own renderer (see
     * onPutPeerid), anything else is a peer id.
     */
    private HashMap<TkSurfaceViewRenderer, String> rendererMap = new HashMap<TkSurfaceViewRenderer, String>();
    /**
     * Prefix for ids generated when the caller gives no peer id.
     */
    private final static String videoId = "videoId-";

    /**
     * Lazily creates the single instance under a lock on the class.
     */
    public static TkVideoViewCatchUtils getmInstance() {
        synchronized (TkVideoViewCatchUtils.class) {
            if (mInstance == null) {
                mInstance = new TkVideoViewCatchUtils();
            }
        }
        return mInstance;

    }

    /**
     * Makes a new id each call: the first gives "videoId-1", the next "videoId-2". Because each id
     * is new, only a free renderer can match it.
     */
    public TkSurfaceViewRenderer getRenderer(Context context, float corner) {
        count++;
        return getRenderer(context, videoId + count, corner);
    }

    public TkSurfaceViewRenderer getRenderer(Context context, String peerId) {
        return getRenderer(context, peerId, 0);
    }

    /**
     * Checks the pool for a renderer that is free or already bound to peerId and binds it to
     * peerId. HashMap order is not defined, so which free renderer is picked is arbitrary. If none
     * matches, a new renderer is created.
     */
    public TkSurfaceViewRenderer getRenderer(Context context, String peerId, float corner) {
        synchronized (this) {
            TkSurfaceViewRenderer surfaceViewRenderer;
            if (!rendererMap.isEmpty()) {
                for (TkSurfaceViewRenderer renderer : rendererMap.keySet()) {
                    if (renderer != null)
                        if (TextUtils.isEmpty(rendererMap.get(renderer))
                                || TextUtils.equals(peerId, rendererMap.get(renderer))) {
                            surfaceViewRenderer = renderer;
                            // put replaces the value of a key that is already present, which does
                            // not change the map's structure, and the method returns right after,
                            // so the loop is not disturbed.
                            rendererMap.put(surfaceViewRenderer, peerId);
                            TKLog.i("TheVideoRenderState [getRenderer1]" + peerId);
                            initEglBase(surfaceViewRenderer);
                            // A reused renderer may still be attached to an old container;
                            // detaching it lets the caller add it somewhere else.
                            removeSelfFromParent(surfaceViewRenderer);
                            if (surfaceViewRenderer.getVisibility() != View.VISIBLE) {
                                surfaceViewRenderer.setVisibility(View.VISIBLE);
                            }
                            onSetRadius(surfaceViewRenderer, corner);
                            surfaceViewRenderer.setMirror(false);
                            return surfaceViewRenderer;
                        }
                }
            }
            // No free or matching renderer: a new one is created, already initialized, and
            // registered under peerId.
            surfaceViewRenderer = this.onCreateSurfaceView(context);
            TKLog.i("TheVideoRenderState [getRenderer2]" + peerId);
            rendererMap.put(surfaceViewRenderer, peerId);
            if (surfaceViewRenderer.getVisibility() != View.VISIBLE) {
                surfaceViewRenderer.setVisibility(View.VISIBLE);
            }
            onSetRadius(surfaceViewRenderer, corner);
            surfaceViewRenderer.setMirror(false);
            return surfaceViewRenderer;
        }
    }

    /**
     * A radius of zero or less leaves the view's outline as it is; clearing clip and outline is
     * done only in onClearSurfaceViewPeerid.
     */
    public void onSetRadius(View surfaceViewRenderer, final float radius) {
        if (radius <= 0) {
            return;
        }
        surfaceViewRenderer.setClipToOutline(true);
        surfaceViewRenderer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect selfRect = new Rect();
                view.getGlobalVisibleRect(selfRect);
                // The outline is the view's current width and height with rounded corners of the
                // given radius.
                outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), radius);
            }
        });
    }

    /**
     * Rebinds a renderer; the local user's own peer id is stored as "main" instead of the id
     * itself.
     */
    public void onPutPeerid(TkSurfaceViewRenderer surfaceViewRenderer, String peerId) {
        TKLog.i("TheVideoRenderState [onPutPeerId]" + peerId);
        if (peerId.equals(TKUserUtil.mySelf().getPeerId())) {
            rendererMap.put(surfaceViewRenderer, "main");
        } else {
            rendererMap.put(surfaceViewRenderer, peerId);
        }
    }

    /**
     * Returns a renderer to the pool: releases it, re-initializes it with the shared context so it
     * is ready for reuse, resets clip, z-order, mirror and outline, marks it free with "", and
     * detaches it.
     */
    public void onClearSurfaceViewPeerid(TkSurfaceViewRenderer surfaceViewRenderer) {
        if (surfaceViewRenderer != null) {
            TKLog.i("TheVideoRenderState [onClearRenderer]" + rendererMap.get(surfaceViewRenderer));
            surfaceViewRenderer.release();
            initEglBase(surfaceViewRenderer);
            surfaceViewRenderer.setClipToOutline(false);
            surfaceViewRenderer.setZOrderMediaOverlay(false);
            surfaceViewRenderer.setMirror(false);
            surfaceViewRenderer.setOutlineProvider(null);
            rendererMap.put(surfaceViewRenderer, "");
            if (surfaceViewRenderer.getParent() != null) {
                removeSelfFromParent(surfaceViewRenderer);
            }
        }
    }

    /**
     * Removes the view from its parent if it has one; null views are ignored.
     */
    public void removeSelfFromParent(View v) {
        if (v != null) {
            ViewGroup p = (ViewGroup) v.getParent();
            if (p != null && p instanceof ViewGroup) {
                p.removeView(v);
            }
        }
    }

    /**
     * Clears each renderer, which re-initializes it, then releases it again, empties the map, and
     * releases and drops the shared EglBase so the next renderer creates a new one.
     */
    public void onClearAllSurfaceViewPeerid() {
        Iterator iterator = rendererMap.keySet().iterator();
        while (iterator.hasNext()) {
            // onClearSurfaceViewPeerid only replaces values of existing keys, so iterating the key
            // set here is not disturbed.
            TkSurfaceViewRenderer surfaceViewRenderer = (TkSurfaceViewRenderer) iterator.next();
            onClearSurfaceViewPeerid(surfaceViewRenderer);
            surfaceViewRenderer.release();
        }
        rendererMap.clear();
        if (eglBase != null) {
            eglBase.release();
        }
        eglBase = null;
        // Generated ids start again from "videoId-1".
        count = 0;
    }

    /**
     * Creates the shared EglBase if needed and returns a renderer that is already initialized.
     */
    private TkSurfaceViewRenderer onCreateSurfaceView(Context context) {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }

        // The renderer is built with the application context, not the caller's context.
        TkSurfaceViewRenderer surfaceViewRenderer = new TkSurfaceViewRenderer(context.getApplicationContext());
        initEglBase(surfaceViewRenderer);
        return surfaceViewRenderer;
    }

    /**
     * Initializes a renderer with the shared EGL context and aspect-fit scaling. On any exception
     * it releases the renderer and tries once more; an IllegalStateException from the retry is
     * only printed.
     */
    private void initEglBase(TkSurfaceViewRenderer surfaceViewRenderer) {
        try {
            if (eglBase == null) {
                eglBase = EglBase.create();
            }
            surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing first puts the renderer back in a state where init can run again.
            surfaceViewRenderer.release();
            try {
                surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            } catch (IllegalStateException i) {
                i.printStackTrace();
            }
        }
    }

}
