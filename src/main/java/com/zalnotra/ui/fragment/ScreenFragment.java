package com.zalnotra.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;

import org.tkwebrtc.RendererCommon;

/**
 * 别人共享的屏幕，放在 fl_share_screen 里
 */
public class ScreenFragment extends Fragment {

    private static volatile ScreenFragment mInstance;
    private String peerIdScreen;
    private TkSurfaceViewRenderer renderer;

    public static ScreenFragment getInstance() {
        if (mInstance == null) {
            synchronized (ScreenFragment.class) {
                if (mInstance == null) {
                    mInstance = new ScreenFragment();
                }
            }
        }
        return mInstance;
    }

    public void setPeerId(String peerId) {
        this.peerIdScreen = peerId;
    }

    public String getPeerIdScreen() {
        return peerIdScreen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundResource(R.color.black);
        renderer = new TkSurfaceViewRenderer(inflater.getContext());
        renderer.init(null, null);
        root.addView(renderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TKRoomManager.getInstance().playScreen(peerIdScreen, renderer, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        super.onDestroyView();
    }
}
