/*
 * Holds process-wide customization settings in a lazily created singleton. These cover the
 * activity classes to open for one-to-one, one-to-many and live classes, the audio icon drawables,
 * the default video backgrounds and a few flags. The activity-class and audio-icon getters fall
 * back to built-in defaults while nothing is set (a null class or a 0 resource id), so callers can
 * read them without configuring anything first. Only instance creation is guarded; the fields
 * themselves are plain and unsynchronized.
 */
package com.zalnotra.tools;

import com.talmeno.Constant;
import com.zalnotra.R;
import com.zalnotra.ui.activity.LiveClassActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;

/**
 * 客户定制管理类
 */
public class CustomizedManage {

    /**
     * Volatile, so the double-checked locking below publishes a fully constructed instance to
     * other threads.
     */
    private static volatile CustomizedManage mInstance;

    private CustomizedManage() {
        // Throws if an instance already exists, so a second construction, for example through
        // reflection, fails.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static CustomizedManage getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (CustomizedManage.class) {
                if (mInstance == null) {
                    mInstance = new CustomizedManage();
                }
            }
        }
        return mInstance;
    }

    private boolean isVideoTopTeacher0;
    private boolean isFixedResolution;

    private String admin;
    private int audioIconOff;
    private int audioIconOpen;

    /**
     * Unlike the audio icons, these have no fallback and read 0 until set.
     */
    private int teaVideoDefultBg;
    private int stuVideoDefultBg;

    private Class onetoOne;
    private Class onetoMany;
    private Class onetoLive;

    public int getTeaVideoDefultBg() {
        return teaVideoDefultBg;
    }

    public void setTeaVideoDefultBg(int teaVideoDefultBg) {
        this.teaVideoDefultBg = teaVideoDefultBg;
    }

    public int getStuVideoDefultBg() {
        return stuVideoDefultBg;
    }

    public void setStuVideoDefultBg(int stuVideoDefultBg) {
        this.stuVideoDefultBg = stuVideoDefultBg;
    }

    public Class getOnetoOne() {
        if (onetoOne == null) {
            return OneToOneActivity.class;
        } else
            return onetoOne;
    }

    public void setOnetoOne(Class activity) {
        this.onetoOne = activity;
    }

    public Class getOnetoMany() {
        if (onetoMany == null) {
            return OneToManyActivity.class;
        } else
            return onetoMany;
    }

    /**
     * Writes straight to a static flag in Constant, not to a field of this object.
     */
    public void setIsShowCustomizedGift(boolean isShow) {
        Constant.IS_CUSTOMZIED = isShow;
    }

    public void setOnetoMany(Class activity) {
        this.onetoMany = activity;
    }

    public Class getOnetoLive() {
        if (onetoLive == null) {
            return LiveClassActivity.class;
        } else
            return onetoLive;
    }

    public void setOnetoLive(Class activity) {
        this.onetoLive = activity;
    }

    public boolean isFixedResolution() {
        return isFixedResolution;
    }

    public void setFixedResolution(boolean fixed){
        isFixedResolution = fixed;
    }

    public boolean isVideoTopTeacher0() {
        return isVideoTopTeacher0;
    }

    public void setVideoTopTeacher0(boolean videoTopTeacher0) {
        isVideoTopTeacher0 = videoTopTeacher0;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public int getAudioIconOff() {
        // 0 means unset, since a real resource id is non-zero.
        if (audioIconOff == 0) {
            return R.drawable.tk_volume_close;
        }else
            return audioIconOff;
    }

    public void setAudioIconOff(int audioIconOff) {
        this.audioIconOff = audioIconOff;
    }

    public int getAudioIconOpen() {
        if (audioIconOpen == 0) {
            return R.drawable.tk_volume_open;
        }else
            return audioIconOpen;
    }

    public void setAudioIconOpen(int audioIconOpen) {
        this.audioIconOpen = audioIconOpen;
    }
}
