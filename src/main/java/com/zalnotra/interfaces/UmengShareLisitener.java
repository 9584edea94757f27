/*
 * Hooks for sharing: start a share from a checkbox with room share data, forward activity results,
 * and release held resources.
 */
package com.zalnotra.interfaces;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.zalnotra.entity.CheckRoomBean;

public interface UmengShareLisitener{
    void onShare(Context activity, CheckBox cb, CheckRoomBean.ShareBean share);

    void onUmengActivityResult(int requestCode, int resultCode, Intent data);

    void onrelease();
}
