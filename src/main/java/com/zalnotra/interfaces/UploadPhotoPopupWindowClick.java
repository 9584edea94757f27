/*
 * Two click callbacks: photosClickListener carries an int type, and cameraClickListener takes no
 * arguments.
 */
package com.zalnotra.interfaces;

public interface UploadPhotoPopupWindowClick {
    public void photosClickListener(int type);

    public void cameraClickListener();
}
