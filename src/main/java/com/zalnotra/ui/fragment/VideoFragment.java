package com.zalnotra.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.utils.TKUserUtil;

import java.util.Map;

/**
 * 共享的视频课件（媒体流）：画面铺满白板区；老师、有全部权限的用户可以暂停和拖动进度，其他人跟随
 */
public class VideoFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private String peerIdScreen;
    // 播放媒体流用的 id（共享者的 peerId）
    private String mediaId;
    private long duration;
    private boolean isPause;

    private FrameLayout root;
    private TkSurfaceViewRenderer renderer;
    private ImageView ivPlay;
    private SeekBar seekBar;

    /**
     * @param peerId 共享媒体的用户
     * @param attrs  媒体流属性（duration、pause、fileid ...）
     */
    public void setStream(String peerId, Map<String, Object> attrs) {
        this.peerIdScreen = peerId;
        this.mediaId = peerId;
        if (attrs != null && attrs.get("duration") instanceof Number) {
            duration = ((Number) attrs.get("duration")).longValue();
        }
        isPause = attrs != null && Tools.isTure(attrs.get("pause"));
    }

    public String getPeerIdScreen() {
        return peerIdScreen;
    }

    public String getMediaId() {
        return mediaId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        root.setBackgroundResource(R.color.black);
        renderer = new TkSurfaceViewRenderer(inflater.getContext());
        renderer.init(null, null);
        root.addView(renderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivPlay = new ImageView(inflater.getContext());
        ivPlay.setOnClickListener(v -> TKRoomManager.getInstance().playMedia(isPause));
        root.addView(ivPlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        seekBar = new SeekBar(inflater.getContext());
        seekBar.setMax((int) Math.max(duration, 0));
        seekBar.setOnSeekBarChangeListener(this);
        FrameLayout.LayoutParams seekParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        seekParams.leftMargin = inflater.getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        root.addView(seekBar, seekParams);
        TKRoomManager.getInstance().playMedia(peerIdScreen, renderer);
        updatePlayIcon();
        onControlStateChange();
        return root;
    }

    /**
     * 能否操作播放：老师、有全部权限的用户，上课前的学生、旁听
     */
    public void onControlStateChange() {
        if (root == null) {
            return;
        }
        boolean canControl = TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isTotalAuthority()
                || (!RoomSession.isClassBegin && (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()));
        ivPlay.setVisibility(canControl ? View.VISIBLE : View.GONE);
        seekBar.setEnabled(canControl);
    }

    /**
     * 白板大小变了，画面跟着铺满
     */
    public void updateVideoSize() {
        if (root != null) {
            root.requestLayout();
        }
    }

    /**
     * 跟随进度
     */
    public void updateSek(boolean inList, long position) {
        if (seekBar != null) {
            seekBar.setProgress((int) position);
        }
    }

    /**
     * 媒体流属性变了：暂停状态和进度
     */
    public void controlMedia(Map<String, Object> attrs, long position, boolean inList) {
        if (attrs.containsKey("pause")) {
            isPause = Tools.isTure(attrs.get("pause"));
            updatePlayIcon();
        }
        updateSek(inList, position);
    }

    private void updatePlayIcon() {
        if (ivPlay != null) {
            ivPlay.setImageResource(isPause ? R.drawable.tk_button_open_audio : R.drawable.tk_button_open_audio_disable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        TKRoomManager.getInstance().seekMedia(seekBar.getProgress());
    }

    @Override
    public void onDestroyView() {
        TKRoomManager.getInstance().unPlayMedia(peerIdScreen);
        if (renderer != null) {
            renderer.release();
        }
        super.onDestroyView();
    }
}
