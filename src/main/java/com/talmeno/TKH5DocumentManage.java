package com.talmeno;

/**
 * Messages of H5 documents ("H5DocumentAction") for the app that hosts the classroom.
 */
public class TKH5DocumentManage {

    public interface OnH5DocumentListener {
        void h5DocumentListener(String data);
    }
}
