package com.talmeno.manage;

import com.talmeno.bean.ShowPageBean;
import com.talmeno.bean.TL_PadAction;
import com.talmeno.interfaces.LoadImageCourseInterface;
import com.talmeno.interfaces.ShowPageInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows pages on the whiteboard: the page on screen (mCurrentShareDoc), its shapes by
 * "fileid-page" (mSumLetty), and the views that follow it (whiteboard view, page bar, tools).
 */
public class SharePadMgr {

    private static volatile SharePadMgr mInstance;
    public ShowPageBean mCurrentShareDoc;
    public Map<String, List<TL_PadAction>> mSumLetty = new HashMap<>();
    private ShowWbFragmentViewListener showWbFragmentViewListener;
    private LoadImageCourseInterface loadImageCourseListener;
    private ShowPageInterface showPageInterface;
    private SelectMouseListener selectMouseListener;
    private DataChangeListener mDataChangeList;

    public static SharePadMgr getInstance() {
        if (mInstance == null) {
            synchronized (SharePadMgr.class) {
                if (mInstance == null) {
                    mInstance = new SharePadMgr();
                }
            }
        }
        return mInstance;
    }

    public void setShowWbFragmentViewListener(ShowWbFragmentViewListener listener) {
        showWbFragmentViewListener = listener;
    }

    public void setLoadImageCourseListener(LoadImageCourseInterface listener) {
        loadImageCourseListener = listener;
    }

    public void setShowPageOnclichListener(ShowPageInterface listener) {
        showPageInterface = listener;
    }

    public void setSelectMouseListener(SelectMouseListener listener) {
        selectMouseListener = listener;
    }

    public DataChangeListener getmDataChangeList() {
        return mDataChangeList;
    }

    public void setmDataChangeList(DataChangeListener listener) {
        mDataChangeList = listener;
    }

    /** Address of the document server the pages are fetched from. */
    public String getDocServerAddr() {
        return WBSession.DocServerAddr;
    }

    /** The room's web server. */
    public String getHost() {
        return WBSession.host;
    }

    /** The teacher chose the mouse (true) or a drawing tool. */
    void selectMouse(boolean selectMouse) {
        if (selectMouseListener != null) {
            selectMouseListener.selectMouse(selectMouse);
        }
    }

    /**
     * Shows a page of the current document: the page bar follows, the whiteboard view shows the
     * web page (dynamic PPT, H5, SVG), the page image or the blank board, then loads it.
     */
    public void showCourseSelectPage(ShowPageBean page, boolean isShow) {
        mCurrentShareDoc = page.clone();
        if (showPageInterface != null) {
            showPageInterface.setShowPageBean(page, false);
            if (isShow) {
                showPageInterface.setShowPage(page);
            }
            if ("0".equals(page.getFileData().getFileid())) {
                showPageInterface.setViewState();
            }
        }
        if (showWbFragmentViewListener != null) {
            if (page.isDynamicPPT() || page.isH5Document() || page.isSvg()) {
                showWbFragmentViewListener.onShow(page);
            } else if ("0".equals(page.getFileData().getFileid())) {
                showWbFragmentViewListener.onShowWhiteBoard();
            } else {
                showWbFragmentViewListener.onHide();
            }
        }
        if (loadImageCourseListener != null) {
            loadImageCourseListener.onCourseLoad(false);
        }
        refreshDoodling(page);
    }

    /** Shows a page the user turned to in a web document (dynamic PPT, H5). */
    public void displayPage(ShowPageBean page, boolean isShow, boolean allowTrans) {
        if (allowTrans) {
            showCourseSelectPage(page, isShow);
        } else {
            refreshDoodling(page);
        }
    }

    /** The page's shapes are drawn again. */
    public void refreshDoodling(ShowPageBean page) {
        mCurrentShareDoc = page.clone();
        if (mDataChangeList != null) {
            mDataChangeList.onChange();
        }
    }

    public interface ShowWbFragmentViewListener {
        void onShow(ShowPageBean pageInfo);

        void onHide();

        void onShowWhiteBoard();
    }

    public interface SelectMouseListener {
        void selectMouse(boolean selectMouse);
    }

    public interface DataChangeListener {
        void onChange();
    }
}
