/*
 * Shows a singleton popup with an oral-evaluation result as five stars and a text chosen by level.
 * Call setActicity and setLevel before showing, because each show discards any old window and
 * rebuilds the view from these values. The close button calls dismiss, which clears the references
 * and removes the answer entry from the minimize-tools popup.
 */
package com.zalnotra.oralEvaluation;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

public class OralResultPopupWindow implements View.OnClickListener {
    //公共
    private static volatile OralResultPopupWindow instance;
    private boolean isSuccess;
    /**
     * Number of yellow stars. Values outside 1 to 5 still color the stars (0 or less gives all
     * gray, 6 or more all yellow) but leave the text unset.
     */
    private int level;
    private View contentView;
    private Activity mActivity;
    private PopupWindow popupWindow;
    /**
     * Throws if the shared instance already exists, so only one object is ever created.
     */
    private OralResultPopupWindow(){
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static OralResultPopupWindow getInstance(){
        if (instance == null) {
            synchronized (OralResultPopupWindow.class) {
                if (instance == null) {
                    instance = new OralResultPopupWindow();
                }
            }
        }
        return instance;
    }

    public void setReSult(boolean result){
        isSuccess = result;
    }

    public void setLevel(int l){
        level = l;
    }

    public void setActicity(Activity activity) {
        mActivity = activity;
    }

    /**
     *初始化popwindow
     */
    public void initPopupWindow() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_oral_result_pop, null);
        TextView contentTV = contentView.findViewById(R.id.result_txt);
        // Holds string resources for levels 1 to 5, read at index level - 1.
        int [] levels = new int[5];
        levels[0] = R.string.oral_1;
        levels[1] = R.string.oral_2;
        levels[2] = R.string.oral_3;
        levels[3] = R.string.oral_4;
        levels[4] = R.string.oral_5;
        List<ImageView> imageViews = new ArrayList<>();
        imageViews.add((ImageView) contentView.findViewById(R.id.tk_iv_result1));
        imageViews.add((ImageView) contentView.findViewById(R.id.tk_iv_result2));
        imageViews.add((ImageView) contentView.findViewById(R.id.tk_iv_result3));
        imageViews.add((ImageView) contentView.findViewById(R.id.tk_iv_result4));
        imageViews.add((ImageView) contentView.findViewById(R.id.tk_iv_result5));
        ImageView result_close = contentView.findViewById(R.id.result_close);
        for (int i = 0; i < imageViews.size(); i ++){
            // Stars before index level turn yellow: level 3 gives stars 1 to 3 yellow and stars 4
            // and 5 gray.
            imageViews.get(i).setImageResource(i<level?R.drawable.tk_oral_star_yellow:R.drawable.tk_oral_star_gray);
        }
        // The text is set only for levels 1 to 5, which keeps the index level - 1 within 0 to 4.
        // Otherwise the text view keeps what the layout gave it.
        if (level >=1 && level <= 5){
            contentTV.setText(levels[level - 1]);
        }
        result_close.setOnClickListener(v -> {
            dismiss();
        });

        // Measuring with zero specs gives the content its natural size before it is attached.
        contentView.measure(0, 0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mActivity);
        }

        popupWindow.setContentView(contentView);

        // Transparent background; no width or height is set here, unlike the loading and
        // evaluation popups.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


    public boolean isShowing(){
        return  popupWindow!=null&&popupWindow.isShowing();
    }

    /**
     * 展示popwindow
     * @param rootView
     */
    public void showPopupWindow(View rootView) {
        // Each show drops the old window and rebuilds from the current level, so a changed level
        // takes effect on the next show.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        popupWindow = null;
        initPopupWindow();
        // Shown only when the view belongs to a live activity that has a window; otherwise the
        // rebuilt popup stays hidden.
        if (rootView.getRootView() != null
                && rootView.getContext() != null
                && rootView.getContext() instanceof Activity
                && !((Activity) (rootView.getContext())).isFinishing()
                && !((Activity) (rootView.getContext())).isDestroyed()
                && ((Activity) (rootView.getContext())).getWindow() != null) {
            popupWindow.showAtLocation(rootView.getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 关闭popwindow
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        contentView = null;
        popupWindow = null;
        // This runs even when nothing was showing, so calling dismiss always removes the answer
        // entry.
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.answer);
    }


    @Override
    public void onClick(View v) {
        if (TKUserUtil.mySelf_isPlayback()){ //回放下，按钮无反映
            return;
        }

    }

}
