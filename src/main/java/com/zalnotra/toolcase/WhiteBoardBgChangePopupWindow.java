/*
 * Popup that offers six whiteboard backgrounds in a two-column grid, keeps one marked as selected,
 * and reports the chosen position through WhiteBoardTypeListener. The public constructor inflates
 * the layout, sizes the window to its content and builds the list. getInstance instead returns a
 * shared object made by the private no-argument constructor. The first selection comes from
 * WhiteBoardChangeBgUtil.whiteBoardPosition. changeBgChecked later re-marks the entry whose type
 * string matches the current page in WhiteBoardChangeBgUtil. showWhiteBoardBgChangePopupWindow
 * measures the content and places the window relative to an anchor.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.WhiteBoardBgChangeAdapter;
import com.zalnotra.entity.WhiteBoardChangeBean;

import java.util.ArrayList;

/**
 * 白板背景切换弹窗展示控制类。
 */
public class WhiteBoardBgChangePopupWindow extends PopupWindow {


    /**
     * Holds only the object built by getInstance; objects from the public constructor are not
     * stored here.
     */
    private static volatile WhiteBoardBgChangePopupWindow instance = null;

    private WhiteBoardBgChangePopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static WhiteBoardBgChangePopupWindow getInstance() {
        if (instance == null) {
            synchronized (WhiteBoardBgChangePopupWindow.class) {
                if (instance == null) {
                    instance = new WhiteBoardBgChangePopupWindow();
                }
            }
        }
        return instance;
    }

    private View view;
    private RecyclerView rv_white_board;
    private Context mContext;
    private GridLayoutManager gridLayoutManager;
    private ArrayList<WhiteBoardChangeBean> arrayList;
    private WhiteBoardBgChangeAdapter whiteBoardBgChangeAdapter;
    private WhiteBoardTypeListener whiteBoardTypeListener;

    /**
     * initView must run before initData, because initData sets the layout manager and adapter on
     * rv_white_board.
     */
    public WhiteBoardBgChangePopupWindow(Context context, WhiteBoardTypeListener whiteBoardTypeListener) {
        this.mContext = context;
        this.whiteBoardTypeListener = whiteBoardTypeListener;
        view = LayoutInflater.from(context).inflate(R.layout.popup_whiteboard, null);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        //相应区域可点击
        this.setOutsideTouchable(true);
        initView();
        initData();
    }


    private void initView() {
        rv_white_board = view.findViewById(R.id.rv_white_board);
    }

    /**
     * Builds the six entries and the adapter. Their order fixes positions 0 to 5, and both
     * whiteBoardPosition and the listener callback use these positions.
     */
    private void initData() {
        // Both fields start null in the constructor, so a new two-column layout manager is always
        // made there.
        if (whiteBoardBgChangeAdapter == null) {
            gridLayoutManager = new GridLayoutManager(mContext, 2);
        }
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_white_board.setLayoutManager(gridLayoutManager);
        if (arrayList != null) {
            arrayList = null;
        }
        arrayList = new ArrayList<WhiteBoardChangeBean>();
        // The third argument is the type key that changeBgChecked compares against each page's
        // type, for example "black" at position 1.
        WhiteBoardChangeBean whiteBoardChangeBean = new WhiteBoardChangeBean(R.drawable.tk_shape_white_r2, mContext.getString(R.string.whiteboard_type_whtie), "white", false);
        WhiteBoardChangeBean whiteBoardChangeBean1 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_black, mContext.getString(R.string.whiteboard_type_black), "black", false);
        WhiteBoardChangeBean whiteBoardChangeBean2 = new WhiteBoardChangeBean(R.drawable.tk_shape_185443_r2, mContext.getString(R.string.whiteboard_type_green), "green", false);
        WhiteBoardChangeBean whiteBoardChangeBean3 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_tian, mContext.getString(R.string.whiteboard_type_tian), "coordinate", false);
        WhiteBoardChangeBean whiteBoardChangeBean4 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_en, mContext.getString(R.string.whiteboard_type_en), "english", false);
        WhiteBoardChangeBean whiteBoardChangeBean5 = new WhiteBoardChangeBean(R.drawable.whiteboardtype_coordinate, mContext.getString(R.string.whiteboard_type_coordinate), "matts", false);
        arrayList.add(whiteBoardChangeBean);
        arrayList.add(whiteBoardChangeBean1);
        arrayList.add(whiteBoardChangeBean2);
        arrayList.add(whiteBoardChangeBean3);
        arrayList.add(whiteBoardChangeBean4);
        arrayList.add(whiteBoardChangeBean5);
        // whiteBoardPosition selects the entry when it is not -1, and position 0 is selected
        // otherwise. A value outside 0 to 5 makes get throw IndexOutOfBoundsException.
        if (WhiteBoardChangeBgUtil.whiteBoardPosition != -1) {
            arrayList.get(WhiteBoardChangeBgUtil.whiteBoardPosition).setWhiteBoardSelect(true);
        } else {
            arrayList.get(0).setWhiteBoardSelect(true);
        }
        if (whiteBoardBgChangeAdapter == null) {
            // On a tap the clicked entry is left as the only selected one and the grid is
            // refreshed. After that the listener receives the tapped position.
            whiteBoardBgChangeAdapter = new WhiteBoardBgChangeAdapter(mContext, arrayList) {
                @Override
                public void itemClick(int position) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setWhiteBoardSelect(false);
                        arrayList.get(position).setWhiteBoardSelect(true);
                    }
                    whiteBoardBgChangeAdapter.notifyDataSetChanged();
                    whiteBoardTypeListener.WhiteBoardTypeSelected(position);
                }
            };
        }
        rv_white_board.setAdapter(whiteBoardBgChangeAdapter);
    }


    /**
     * 显示popupWindow
     * 注意，该PopupWindow将显示在view的左侧
     */
    public void showWhiteBoardBgChangePopupWindow(View view) {

        // Measures the content without limits to get its natural size, since it may not have been
        // laid out yet.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: content 200×300 with an anchor 50×40 gives xOffset -150 and yOffset -340. The
        // drop-down then puts the popup's right edge at the anchor's right edge and its bottom
        // edge at the anchor's top.
        int xOffset = -getContentView().getMeasuredWidth() + view.getWidth();
        int yOffset = -(getContentView().getMeasuredHeight() + view.getHeight());
        // With no context nothing is shown.
        if (mContext != null) {
            PopupWindowCompat.showAsDropDown(this, view, xOffset, yOffset, Gravity.START);
        }
    }

    /**
     * Takes the current page's type from wbChangeBean, using "white" when the page list is missing
     * or empty or when mCurrpage is -1. With 3 pages, mCurrpage 2 reads page index 1, and
     * mCurrpage 4 (size equals mCurrpage - 1) reads the last page.
     */
    public void changeBgChecked() {
        String type = "white";
        if (WhiteBoardChangeBgUtil.wbChangeBean != null && WhiteBoardChangeBgUtil.wbChangeBean.getPage() != null
                && WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() > 0 && WhiteBoardChangeBgUtil.mCurrpage != -1
                && WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() >= WhiteBoardChangeBgUtil.mCurrpage - 1) {
            if (WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() == WhiteBoardChangeBgUtil.mCurrpage - 1) {
                type = WhiteBoardChangeBgUtil.wbChangeBean.getPage().get(WhiteBoardChangeBgUtil.wbChangeBean.getPage().size() - 1).getType();
            } else {
                type = WhiteBoardChangeBgUtil.wbChangeBean.getPage().get(WhiteBoardChangeBgUtil.mCurrpage - 1).getType();
            }
        }
        // Matching is by type string; a type not among the six leaves no entry selected.
        for (int i = 0; i < arrayList.size(); i++) {
            arrayList.get(i).setWhiteBoardSelect(false);
            if (type.equals(arrayList.get(i).getWhiteBoardType())) {
                arrayList.get(i).setWhiteBoardSelect(true);
            }
        }
        whiteBoardBgChangeAdapter.notifyDataSetChanged();
    }

    /**
     * Dismisses only when showing, so calling it on a closed popup has no effect.
     */
    public void closeThisPop() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 选择白板背景类别
     */
    public interface WhiteBoardTypeListener {

        /**
         * 根据下标选择切换类型。
         */
        void WhiteBoardTypeSelected(int position);
    }
}
