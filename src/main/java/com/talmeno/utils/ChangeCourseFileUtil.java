/*
 * Holds one static upload-success callback. setUploadSuccess replaces it, and sind calls it, doing
 * nothing when none is set.
 */
package com.talmeno.utils;

public class ChangeCourseFileUtil {


    public interface uploadFileSuccess {
        void fileUpSuccess();
    }

    private static uploadFileSuccess up;

    public static void sind(){
        if (null==up){
            return;
        }
        up.fileUpSuccess();
    }



    public static void setUploadSuccess(uploadFileSuccess upload){
        up=upload;
    }
}
