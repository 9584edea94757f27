package com.zalnotra.ui.dialogFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.viewutils.CommonUtil;

/**
 * Base for dialogs that put a subclass layout into a shared base view holding a loading overlay.
 * Subclasses supply the layout id, view setup, argument parsing and data loading.
 */
public abstract class BaseFragmentDialog extends DialogFragment implements View.OnClickListener {
    protected Context mContext;
    protected View mLoading;
    protected View mContentView;

    protected abstract void resolveBundle(Bundle bundle);

    protected abstract void initData();
    protected abstract void initView(View v);

    protected abstract int getLayoutResId();

    public int showX;
    public int showY;
    public int gravity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_dialog_base_view, container, false);
        mLoading = view.findViewById(R.id.loading_layout);

        int layoutId = getLayoutResId();
        if (layoutId > 0) {
            // The layout is inflated against the base view so its layout params resolve, but it is
            // not attached yet; addView attaches it below.
            mContentView = inflater.inflate(layoutId, (ViewGroup) view, false);
        }

        // The content goes in at index 0 so the loading layout, added later in the base view,
        // draws on top of it.
        if (mContentView != null) {
            ((ViewGroup) view).addView(mContentView, 0);
        } else {
            // With no content layout (id 0 or less), the base view is dropped and the default
            // DialogFragment view is used. mLoading then points into a view that is never shown.
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is only set here, once the view exists; it is null before onViewCreated.
        mContext = getDialog().getContext();
        initView(view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();


        // A transparent background and zero dim leave only the content visible, with nothing
        // shaded behind the dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;

        window.setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();


        // onStart runs every time the dialog becomes visible. Arguments, position and initData are
        // therefore applied again on each start, and subclasses must allow repeated calls.
        resolveBundle(getArguments());
        showXY(showX, showY, gravity);
        initData();
    }

    protected void bindViewClickListener(int resId) {
        if (resId <= 0) {
            return;
        }
        // Requires mContentView, so it only works after a content layout has been inflated.
        View v = mContentView.findViewById(resId);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void showDialog(FragmentManager fragmentManager, Bundle argument, String tag) {
        Log.i("morgan", tag + "show");
        // Skips the call if the dialog is already added, visible or being removed, or if the same
        // tag was clicked too recently.
        if (isAdded() || CommonUtil.isFastClick(tag) || this.isVisible() || this.isRemoving()) {
            Log.i("morgan", "避免重复添加");
            return;
        }
        // Removes any earlier transaction for this instance before showing, so it is never added
        // twice.
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        setArguments(argument);
        super.show(fragmentManager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("morgan", getTag() + "dismiss");
    }

    protected void initWindow() {
        configWindowPercent(Gravity.CENTER, 0.35f, 0.45f);
    }

    protected void configWindowFixSize(int gravity, int widthPx, int heightPx) {
        getDialog().getWindow().setGravity(gravity);
        getDialog().getWindow().setLayout(widthPx, heightPx);
    }

    protected void configWindowPercent(int gravity, float widthPercent, float heightPercent) {
        getDialog().getWindow().setGravity(gravity);
        // Sizes are fractions of the screen. For example, with a 1920 px width and 0.35, the width
        // is 672 px.
        int width = (int) (ScreenScale.getScreenWidth() * widthPercent);
        int height = (int) (ScreenScale.getScreenHeight() * heightPercent);
        getDialog().getWindow().setLayout(width, height);
    }

    protected void showXY(int x, int y, int mGravity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = mGravity;
        // x and y are offsets measured from the edge or centre that the gravity chooses.
        lp.x = x;
        lp.y = y;
        getDialog().getWindow().setAttributes(lp);
    }
}
