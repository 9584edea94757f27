/*
 * Lists the layout states a video can be in and lets them travel in a Parcel by writing each
 * constant's ordinal.
 */
package com.zalnotra.ui.holder;

import android.os.Parcel;
import android.os.Parcelable;

public enum VideoState implements Parcelable{
    defult,            //系统分配
    SplitScreen,      //分栏状态
    Move,             //移动状态
    remove,            //不显示状态
    VideoCollection;   //视频墙（集合）状态

    public static final Creator<VideoState> CREATOR = new Creator<VideoState>() {
        @Override
        public VideoState createFromParcel(Parcel in) {
            // Reads back the ordinal, so reordering or inserting constants changes how parcelled
            // values decode.
            return VideoState.values()[in.readInt()];
        }

        @Override
        public VideoState[] newArray(int size) {
            return new VideoState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
