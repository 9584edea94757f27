package com.talmeno.manage;


import com.talmeno.TKH5DocumentManage;
import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.common.ToolsFormType;
import com.talmeno.common.ToolsPenType;
import com.talmeno.common.ToolsType;
import com.talmeno.fragment.FaceShareFragment;
import com.talmeno.fragment.WBFragment;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.interfaces.OnPaintPadLinkQuareroListener;
import com.talmeno.interfaces.ShowPageInterface;
import com.talmeno.viewUi.X5WebView;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.RoomVariable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the whiteboard views and drives them: the chosen tools go to the page through the
 * bridge (JsSocket.changeTool), paging to the page (JsSocket.changePage), documents to the view.
 */
public class WhiteBoardConfig {

    private static volatile WhiteBoardConfig sInstance;
    private WBFragment wbFragment;
    private FaceShareFragment faceShareFragment;
    private OnPaintPadLinkQuareroListener paintScaleUpdate;
    private TKH5DocumentManage.OnH5DocumentListener onH5DocumentListener;
    private CatchDocPptClickBean catchDocPptClickBean;
    private int whiteBoardPosition;

    private ToolsType toolsType = ToolsType.defaule;
    private ToolsPenType penType = ToolsPenType.fountainPen;
    private ToolsFormType formType = ToolsFormType.hollow_rectangle;
    private int penColor, penSize, fontColor, fontSize, formColor, formWidth, eraserWidth;

    public static WhiteBoardConfig getsInstance() {
        if (sInstance == null) {
            synchronized (WhiteBoardConfig.class) {
                if (sInstance == null) {
                    sInstance = new WhiteBoardConfig();
                }
            }
        }
        return sInstance;
    }

    /** The whiteboard view of a classroom screen, which is told the whiteboard's state. */
    public WBFragment createWhiteBoard(IWBStateCallBack callBack) {
        WhiteBoardManager.getInstance().setWBCallBack(callBack);
        wbFragment = new WBFragment();
        return wbFragment;
    }

    /** The native layer over the whiteboard. */
    public FaceShareFragment CreateWhiteBoardView(int margin) {
        faceShareFragment = new FaceShareFragment();
        return faceShareFragment;
    }

    public WBFragment getWbFragment() {
        return wbFragment;
    }

    /** A copy of the room's files, which a caller may filter (the course search does). */
    public List<ShareDoc> getDocList() {
        return new ArrayList<>(WhiteBoardManager.getInstance().getDocList());
    }

    public String getFileServerUrl() {
        return WBSession.host;
    }

    public int getFileServerPort() {
        return WBSession.port;
    }

    public void setShowPageInterface(ShowPageInterface showPageInterface) {
        SharePadMgr.getInstance().setShowPageOnclichListener(showPageInterface);
    }

    public void setPaintScaleUpdate(OnPaintPadLinkQuareroListener listener) {
        paintScaleUpdate = listener;
    }

    OnPaintPadLinkQuareroListener getPaintScaleUpdate() {
        return paintScaleUpdate;
    }

    public TKH5DocumentManage.OnH5DocumentListener getOnH5DocumentListener() {
        return onH5DocumentListener;
    }

    /** For the app that hosts the classroom: messages of H5 documents. */
    public void setOnH5DocumentListener(TKH5DocumentManage.OnH5DocumentListener listener) {
        onH5DocumentListener = listener;
    }

    /** A click inside a dynamic PPT before class, kept to be undone once class begins. */
    public void setCatchDocPptTClick(String fileId, int currentPage) {
        catchDocPptClickBean = new CatchDocPptClickBean(fileId, currentPage);
    }

    public CatchDocPptClickBean getCatchDocPptClickBean() {
        return catchDocPptClickBean;
    }

    public void setCatchDocPptClickBean(CatchDocPptClickBean bean) {
        catchDocPptClickBean = bean;
    }

    public void setWhiteBoardPosition(int position) {
        whiteBoardPosition = position;
    }

    /** Background of the blank board (0 white, 1 black, 2 green, 3-5 ruled). */
    public int getWhiteBoardPosition() {
        return whiteBoardPosition;
    }

    public void onClientVideoPlayerStatusChange(String status) {
        if (wbFragment != null) {
            wbFragment.onClientVideoPlayerStatusChange(status);
        }
    }

    public void closeNewPptVideo() {
        if (wbFragment != null) {
            wbFragment.closeNewPptVideo();
        }
    }

    public void setFaceShareSize(int width, int height) {
        if (faceShareFragment != null) {
            faceShareFragment.setSize(width, height);
        }
    }

    /** Turns the web document (dynamic PPT, H5) to a page and step. */
    public void skipToPageNum(int page, int step, boolean initiative) {
        if (wbFragment != null) {
            wbFragment.interactiveJSSelectPage(page, step, initiative);
        }
    }

    public void skipToPageNum(int page, boolean initiative) {
        skipToPageNum(page, 0, initiative);
    }

    /** Shows a document on this device only (before class). */
    public void localChangeDoc(ShareDoc doc) {
        WhiteBoardManager.getInstance().setCurrentFileDoc(doc);
        SharePadMgr.getInstance().showCourseSelectPage(Packager.getShowPageBean(doc), true);
    }

    /** Deletes a file of the room on the server, then tells the room (or this device) it is gone. */
    public void delRoomFile(ShareDoc doc, String serial, boolean isClassBegin) {
        RequestParams params = new RequestParams();
        params.put("serial", serial);
        params.put("fileid", doc.getFileid());
        HttpHelp.getInstance().post(RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/delroomfile", params,
                new ResponseCallBack() {
                    @Override
                    public void success(int code, JSONObject response) {
                        if (response.optInt("result") != 0) {
                            return;
                        }
                        JSONObject data = Packager.pageSendData(doc);
                        try {
                            data.put("isDel", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isClassBegin) {
                            TKRoomManager.getInstance().pubMsg("DocumentChange", "DocumentChange",
                                    RoomPubMsgToIdUtil.getInstance().getToExauditor(), data.toString(), false, null, null);
                        } else {
                            WhiteBoardManager.getInstance().onRoomFileChange(doc, true, doc.isMedia(), false);
                        }
                    }

                    @Override
                    public void failure(int code, Throwable throwable, JSONObject response) {
                    }
                });
    }

    public void setHideDraw(boolean hide) {
        if (faceShareFragment != null) {
            faceShareFragment.setHideDraw(hide);
        }
    }

    public void setVisibilityTop(boolean visible) {
        if (faceShareFragment != null) {
            faceShareFragment.setVisibilityTop(visible);
        }
    }

    public void setToolsType(ToolsType type) {
        toolsType = type;
        sendTools();
    }

    public void setmToolsPenType(ToolsPenType type) {
        penType = type;
        sendTools();
    }

    public void setmToolsPenColor(int color) {
        penColor = color;
        sendTools();
    }

    public void setmToolsPenProgress(int size) {
        penSize = size;
        sendTools();
    }

    public void setmToolsFontColor(int color) {
        fontColor = color;
        sendTools();
    }

    public void setmToolsFontSize(int size) {
        fontSize = size;
        sendTools();
    }

    public void setmToolsFormType(ToolsFormType type) {
        formType = type;
        sendTools();
    }

    public void setmToolsFormColor(int color) {
        formColor = color;
        sendTools();
    }

    public void setmToolsFormWidth(int width) {
        formWidth = width;
        sendTools();
    }

    public void setmToolsEraserWidth(int width) {
        eraserWidth = width;
        sendTools();
    }

    /** The tool in use with its settings, as the page takes them. */
    JSONObject getToolsJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("toolType", toolsType.name());
            switch (toolsType) {
                case pen:
                    json.put("penType", penType.name()).put("color", color(penColor)).put("size", penSize);
                    break;
                case font:
                    json.put("color", color(fontColor)).put("size", fontSize);
                    break;
                case form:
                    json.put("formType", formType.name()).put("color", color(formColor)).put("size", formWidth);
                    break;
                case eraser:
                    json.put("size", eraserWidth);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String color(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private void sendTools() {
        if (wbFragment != null && wbFragment.getWebView() instanceof X5WebView) {
            ((X5WebView) wbFragment.getWebView()).onLoadJavascript("javascript:JsSocket.changeTool(" + getToolsJson() + ")", null);
        }
    }

    public static class CatchDocPptClickBean {
        private final String fileId;
        private final int currentPage;

        CatchDocPptClickBean(String fileId, int currentPage) {
            this.fileId = fileId;
            this.currentPage = currentPage;
        }

        public String getFileId() {
            return fileId;
        }

        public int getCurrentPage() {
            return currentPage;
        }
    }
}
