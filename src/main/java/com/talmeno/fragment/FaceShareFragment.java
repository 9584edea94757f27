package com.talmeno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talmeno.interfaces.FragmentUserVisibleHint;
import com.talmeno.manage.SharePadMgr;

/**
 * The native layer over the whiteboard page: the background of the blank board and, on top,
 * the paint view that takes the drawing touches. Sized to the whiteboard (setFaceShareSize).
 */
public class FaceShareFragment extends Fragment {

    private FrameLayout root;
    private View paintTopView;
    private FragmentUserVisibleHint userVisibleHint;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean hideDraw;
    private boolean visibilityTop = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        paintTopView = new View(inflater.getContext());
        root.addView(paintTopView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SharePadMgr.getInstance().setmDataChangeList(() -> paintTopView.postInvalidate());
        apply();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisibleHint != null) {
            userVisibleHint.setUserVisibleHint();
        }
    }

    public View getPaintTopView() {
        return paintTopView;
    }

    public void setFragmentUserVisibleHint(FragmentUserVisibleHint hint) {
        userVisibleHint = hint;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        apply();
    }

    public void setHideDraw(boolean hide) {
        hideDraw = hide;
        apply();
    }

    public void setVisibilityTop(boolean visible) {
        visibilityTop = visible;
        apply();
    }

    private void apply() {
        if (root == null) {
            return;
        }
        root.setVisibility(hideDraw ? View.GONE : View.VISIBLE);
        paintTopView.setVisibility(visibilityTop ? View.VISIBLE : View.INVISIBLE);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            root.setLayoutParams(params);
        }
    }
}
