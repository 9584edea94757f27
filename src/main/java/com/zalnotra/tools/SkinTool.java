/*
 * Shows a shared loading image in an ImageView through Glide, falling back to a bundled GIF when
 * none is set; setLoadingImg stores it for later setLoadingSkin calls.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalnotra.R;

public class SkinTool {
    private static SkinTool mInstance = null;
    private Object loadingImg = null;

    public static SkinTool getmInstance() {
        // Locking on the class stops two threads from each creating an instance.
        synchronized (SkinTool.class) {
            if(mInstance == null) {
                mInstance = new SkinTool();
            }
            return mInstance;
        }
    }

    public Object getLoadingImg() {
        return loadingImg;
    }
    public void setLoadingImg(Object loadingImg) {
        this.loadingImg = loadingImg;
    }
    /**
     * 按资源id加载gif加载动画
     * */
    public void setLoadingSkin(Context context, int id, ImageView imageView){
        Glide.with(context).asGif()
                .load(id)
                .into(imageView);
    }
    /**
     * 加载自定义加载图，未设置时使用默认gif
     * */
    public void setLoadingSkin(Context context, ImageView imageView){
        // A null context returns early and leaves the view unchanged.
        if (context == null) {
            return;
        }
        // An empty string counts as unset and falls through to the bundled GIF.
        if (getLoadingImg() != null && !"".equals(getLoadingImg())) {
            // Text containing ".gif", such as a URL ending in loading.gif, decodes as an
            // animation, and anything else as a still image; both branches skip caching.
            if (getLoadingImg().toString().contains(".gif")) {
                Glide.with(context).asGif()
                        .load(getLoadingImg()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }
            else {
                Glide.with(context)
                        .load(getLoadingImg()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }
        }
        else {
            Glide.with(context).asGif()
                    .load(R.drawable.tk_loadingpad)
                    .into(imageView);
        }
    }
    public void destroyGlide(Context context) {
        Glide.with(context).pauseRequests();
    }
}
