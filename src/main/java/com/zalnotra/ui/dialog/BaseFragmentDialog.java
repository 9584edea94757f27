/*
 * Hosts a subclass layout inside a shared base view that also carries a loading layer, and gives
 * the dialog window a transparent, undimmed background. Lifecycle callbacks run in a set order:
 * onCreateView builds the views, onViewCreated stores the dialog context and calls initView, and
 * onActivityCreated adjusts the window. On each start, onStart calls resolveBundle, then positions
 * the window from showX, showY and gravity, then calls initData. The showDialog methods remove and
 * re-add this fragment with state-loss-tolerant commits, and the protected helpers size the window
 * by pixels, by screen fraction or by a target view.
 */
package com.zalnotra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.viewutils.CommonUtil;

import java.lang.reflect.Field;

public abstract class BaseFragmentDialog extends DialogFragment implements View.OnClickListener {

    public static final String KEY_X = "key_x";
    public static final String KEY_Y = "key_Y";
    public static final String KEY_GRAVITY = "key_gravity";

    /**
     * These stay 0 unless resolveBundle assigns them; onStart hands all three to showXY each time
     * the dialog starts.
     */
    public int showX;
    public int showY;
    public int gravity;

    protected Context mContext;
    protected View mContentView;
    protected View mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area, and the theme comes from the app's style
        // resources.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; false keeps the base view detached
        // until the fragment attaches it.
        ViewGroup base = (ViewGroup) inflater.inflate(R.layout.tk_dialog_base_view, container, false);
        mLoading = base.findViewById(R.id.loading_layout);
        int resId = getLayoutResId();
        // A layout id of 0 or below means there is no subclass content, so onCreateView falls back
        // to the superclass view.
        if (resId > 0) {
            mContentView = inflater.inflate(resId, base, false);
        }

        if (mContentView != null) {
            // Index 0 puts the subclass content ahead of the base layout's own children, such as
            // the loading layout.
            base.addView(mContentView, 0);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is set before initView runs, so subclasses can use it there;
        // configWindowPercent also reads it.
        mContext = getDialog().getContext();
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // With a transparent background and dimAmount 0, only the inflated views are visible and
        // the screen behind is not darkened.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        window.setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // resolveBundle must run before showXY so that fields set from the arguments apply to the
        // position; initData runs last.
        resolveBundle(getArguments());
        showXY(showX, showY, gravity);
        initData();
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化布局视图
     *
     * @param view 内容视图
     */
    protected abstract void initView(View view);

    /**
     * 返回当前 {@link DialogFragment} 要展示的布局
     *
     * @return 对话框布局
     */
    protected abstract int getLayoutResId();

    /**
     * 解析传入的参数
     *
     * @param args 传递的参数列表
     */
    protected abstract void resolveBundle(Bundle args);


    @Override
    public void onClick(View view) {
    }

    /**
     * Only ids above 0 are looked up, and only inside mContentView; an id that matches no view is
     * ignored.
     */
    protected void bindViewClickListener(int resId) {
        if (resId > 0) {
            View view = mContentView.findViewById(resId);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }


    public void showDialog(FragmentManager manager, String tag) {
        // The dialog is shown only if it is not already added and CommonUtil.isFastClick does not
        // flag this tag. A removal of this fragment is committed before it is added again.
        if (!isAdded() && !CommonUtil.isFastClick(tag)) {
            if (this.isVisible() || this.isRemoving()) {
                return;
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commitAllowingStateLoss();
            try {
                showAllowingStateLoss(manager, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    public void showDialog(FragmentManager manager, Bundle bundle, String tag) {
        if (!isAdded() && !CommonUtil.isFastClick(tag)) {
            if (this.isVisible() || this.isRemoving()) {
                return;
            }

            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commitAllowingStateLoss();
            // Arguments are set after the removal and before the add, so resolveBundle in onStart
            // receives this bundle; an IllegalStateException from showing is dropped without
            // logging.
            setArguments(bundle);
            try {
                showAllowingStateLoss(manager, tag);
            } catch (IllegalStateException e) {

            }
        }
    }


    /**
     * Reflection sets DialogFragment's private mDismissed to false and mShownByMe to true, the
     * flags DialogFragment.show normally sets. The add then uses commitAllowingStateLoss, so it
     * does not throw after the state has been saved. If a field is not found, the stack trace is
     * printed and the add still goes ahead.
     */
    public void showAllowingStateLoss(FragmentManager mgr, String tag) {
        try {
            Field shownMe = DialogFragment.class.getDeclaredField("mDismissed");
            shownMe.setAccessible(true);
            shownMe.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field shownMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownMe.setAccessible(true);
            shownMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = mgr.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 设置窗口的默认 <b>百分比</b>。
     * e.g.
     * 全屏使用：
     * <pre>
     *      {@code
     *          configWindowPercent(Gravity.CENTER, 1.0F, 1.0F);
     *      }
     * </pre>
     * 竖屏，占屏幕一半：
     * <pre>
     *      {@code
     *          configWindowPercent(Gravity.CENTER, 0.5F, 0.5F);
     *      }
     * </pre>
     */
    protected void initWindow() {
        // The default centers the dialog at 35% of the screen width and 45% of its height. On a
        // 1080x1920 screen, that gives a 378x864 window.
        configWindowPercent(Gravity.CENTER, 0.35F, 0.45F);
    }

    /**
     * 设置窗口大小
     *
     * @param gravity    内容排列
     * @param fixedWidth 固定宽度
     * @param fixHeight  固定高度
     */
    protected void configWindowFixSize(int gravity, int fixedWidth, int fixHeight) {
        // The sizes go straight to setLayout as pixels, so they are not scaled by screen size.
        getDialog().getWindow().setGravity(gravity);
        getDialog().getWindow().setLayout(fixedWidth, fixHeight);
    }

    /**
     * 设置对话框占屏幕的百分比
     *
     * @param gravity       内容排列
     * @param percentWidth  占屏幕百分比（竖屏宽度）
     * @param percentHeight 占屏幕百分比（竖屏高度）
     */
    protected void configWindowPercent(int gravity, float percentWidth, float percentHeight) {
        getDialog().getWindow().setGravity(gravity);

        // This method needs mContext, so it works only after onViewCreated has run.
        int screenWidth = ScreenScale.getScreenWidth(mContext);
        int screenHeight = ScreenScale.getScreenHeight(mContext);

        // The cast truncates the result: 1000 × 0.35 = 350.0 gives 350, and 999 × 0.35 = 349.65
        // gives 349.
        int width = (int) (screenWidth * percentWidth);
        int height = (int) (screenHeight * percentHeight);

        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * 设置对话框占传递进来的目标视图的百分比。例如当前 {@link DialogFragment} 的大小是中间View的2/3：
     * <pre> {@code
     *      configViewPercent(Gravity.CENTER, 2.0f / 3.0f, 2.0f / 3.0f, mContentView);
     * } </pre>
     * 其中，如果目标 {@code mContentView} 未完成布局绘制流程，{@code view.getWidth()} 及 {@code view.getHeight()} 获取的值为 0
     *
     * @param gravity       内容排列
     * @param percentWidth  占据目标View百分比（目标View宽度）
     * @param percentHeight 占据目标View百分比（目标View高度）
     * @param view          目标View
     */
    protected void configViewPercent(int gravity, float percentWidth, float percentHeight, View view) {
        Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }

        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }

        // If the view has not been laid out yet, its width and height are 0, so the window gets a
        // size of 0.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int xLocation = location[0];
        int yLocation = location[1];
        int width = view.getWidth();
        int height = view.getHeight();

        window.setGravity(gravity);
        window.setLayout((int) (width * percentWidth), (int) (height * percentHeight));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The offsets are half the view's screen position, so a view at (200, 400) gives x=100 and
        // y=200, measured from the side that gravity chooses.
        layoutParams.x = xLocation / 2;
        layoutParams.y = yLocation / 2;

        window.setAttributes(layoutParams);
    }

    /**
     * 按给定的偏移和对齐方式设置窗口位置
     *
     * @param x       x偏移
     * @param y       y偏移
     * @param gravity 对齐方式
     */
    protected void showXY(int x, int y, int gravity) {
        DisplayMetrics dp = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dp);

        WindowManager.LayoutParams params;
        Window window = getDialog().getWindow();
        params = window.getAttributes();
        // x and y are offsets from the edge that gravity picks; with Gravity.CENTER, (0, 0) leaves
        // the window centered.
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        getDialog().getWindow().setAttributes(params);
    }
}
