// Stand-in for the share SDK's image (its service can't be reached here): holds nothing, nothing is sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String imageUrl) {
    }

    public UMImage(Context context, int resId) {
    }
}
