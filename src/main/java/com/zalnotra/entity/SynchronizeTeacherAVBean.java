/*
 * Holds a single flag saying whether teacher audio and video are synchronized.
 */
package com.zalnotra.entity;

public class SynchronizeTeacherAVBean {
    private boolean synchronize;

    public boolean isSynchronize() {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }
}
