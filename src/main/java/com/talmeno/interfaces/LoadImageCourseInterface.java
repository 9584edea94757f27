package com.talmeno.interfaces;

/**
 * Loads the current document into the whiteboard view.
 */
public interface LoadImageCourseInterface {
    void onCourseLoad(boolean force);
}
