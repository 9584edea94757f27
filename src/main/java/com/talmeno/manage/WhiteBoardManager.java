package com.talmeno.manage;

import android.text.TextUtils;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.utils.TKLog;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's documents: the file list, the document shown on the whiteboard and the shared
 * media, kept in step with the room messages (ShowPage, DocumentChange) that WBSession hands on.
 */
public class WhiteBoardManager {

    private static volatile WhiteBoardManager mInstance;
    private final List<ShareDoc> docList = new ArrayList<>();
    private final ArrayList<String> fileFolderIdList = new ArrayList<>();
    /** Last step shown on each page of the current dynamic PPT. */
    private final Map<Integer, Integer> docStepMap = new HashMap<>();
    private final ShareDoc mBlankShareDoc;
    private ShareDoc currentFileDoc;
    private ShareDoc currentMediaDoc = new ShareDoc();
    private String mediaSource = "";
    private String testCoursewareToken = "";
    private IWBStateCallBack callBack;

    private WhiteBoardManager() {
        mBlankShareDoc = new ShareDoc();
        mBlankShareDoc.setFileid("0");
        mBlankShareDoc.setFilename("whiteboard");
        mBlankShareDoc.setFiletype("whiteboard");
        mBlankShareDoc.setPagenum(1);
        mBlankShareDoc.setGeneralFile(true);
        currentFileDoc = mBlankShareDoc;
    }

    public static WhiteBoardManager getInstance() {
        if (mInstance == null) {
            synchronized (WhiteBoardManager.class) {
                if (mInstance == null) {
                    mInstance = new WhiteBoardManager();
                }
            }
        }
        return mInstance;
    }

    void setWBCallBack(IWBStateCallBack callBack) {
        this.callBack = callBack;
    }

    /** Forgets the room's documents (leaving the room). */
    void reset() {
        docList.clear();
        fileFolderIdList.clear();
        docStepMap.clear();
        mBlankShareDoc.setCurrentPage(1);
        currentFileDoc = mBlankShareDoc;
        currentMediaDoc = new ShareDoc();
        mediaSource = "";
    }

    public List<ShareDoc> getDocList() {
        return docList;
    }

    public void addDocList(ShareDoc doc) {
        for (int i = 0; i < docList.size(); i++) {
            if (TextUtils.equals(docList.get(i).getFileid(), doc.getFileid())) {
                docList.set(i, doc);
                return;
            }
        }
        docList.add(doc);
    }

    /** The room file list of checkroom / getroomfile. */
    void setRoomFiles(JSONArray files) {
        docList.clear();
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            if (file != null) {
                addDocList(Packager.pageDoc(file));
            }
        }
    }

    public ShareDoc getCurrentFileDoc() {
        return currentFileDoc;
    }

    public void setCurrentFileDoc(ShareDoc doc) {
        if (doc == null) {
            doc = mBlankShareDoc;
        }
        if (currentFileDoc == null || !TextUtils.equals(currentFileDoc.getFileid(), doc.getFileid())) {
            docStepMap.clear();
        }
        currentFileDoc = doc;
    }

    public ShareDoc getCurrentMediaDoc() {
        return currentMediaDoc;
    }

    public void setCurrentMediaDoc(ShareDoc doc) {
        currentMediaDoc = doc == null ? new ShareDoc() : doc;
    }

    public ShareDoc getmBlankShareDoc() {
        return mBlankShareDoc;
    }

    /** The file id shown when class begins: the document on this whiteboard. */
    public String getDefaultFileDoc() {
        return currentFileDoc.getFileid();
    }

    public ArrayList<String> getFileFolderIdList() {
        return fileFolderIdList;
    }

    public void setFileFolderIdList(ArrayList<String> list) {
        fileFolderIdList.clear();
        if (list != null) {
            fileFolderIdList.addAll(list);
        }
    }

    public Map<Integer, Integer> getDocStepMap() {
        return docStepMap;
    }

    /** "source" of the media being shared ("mediaFileList" when started from the file list). */
    public String getMediaSource() {
        return mediaSource;
    }

    void setMediaSource(String source) {
        mediaSource = source == null ? "" : source;
    }

    public String getTestCoursewareToken() {
        return testCoursewareToken;
    }

    public String getSerial() {
        return TKRoomManager.getInstance().getRoomEntity() != null
                ? TKRoomManager.getInstance().getRoomEntity().getRoomId() : "";
    }

    public String getPeerId() {
        return TKRoomManager.getInstance().getMySelf().getPeerId();
    }

    /**
     * Whiteboard state for the classroom screen (scale, page); the page state of web documents
     * also goes to the page bar. The step of each page of a dynamic PPT is remembered for the
     * thumbnails.
     */
    public void onWhiteBoardReceiveActionCommand(String json, boolean fromSelf) {
        try {
            JSONObject page = new JSONObject(json).optJSONObject("page");
            if (page != null && currentFileDoc.isDynamicPPT()) {
                docStepMap.put(page.optInt("currentPage"), page.optInt("pptStep"));
            }
            if (page != null && WhiteBoardConfig.getsInstance().getPaintScaleUpdate() != null) {
                WhiteBoardConfig.getsInstance().getPaintScaleUpdate().setAction(json, fromSelf);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callBack != null) {
            callBack.onWhiteBoardAction(json, fromSelf);
        }
    }

    public void onAssessment(int state, JSONObject data) {
        if (callBack != null) {
            callBack.onAssessment(state, data);
        }
    }

    public void onRecordAudio(int state, String id) {
        TKLog.uploadLog("[WB_FLOW]:courseware asks to record audio, state=" + state + " id=" + id);
    }

    /** The whiteboard goes full screen on this device only. */
    public void fullScreenLocal(boolean zoom, boolean isEnd) {
        if (callBack != null) {
            callBack.onWhiteBoardZoom(zoom, isEnd);
        }
    }

    /** A DocumentChange message: a room file was added or deleted (isDel). */
    public void onRoomFileChange(ShareDoc doc, boolean isDel, boolean isMedia, boolean isClassBegin) {
        if (isDel) {
            for (int i = docList.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(docList.get(i).getFileid(), doc.getFileid())) {
                    docList.remove(i);
                }
            }
            if (TextUtils.equals(currentFileDoc.getFileid(), doc.getFileid())) {
                setCurrentFileDoc(mBlankShareDoc);
                SharePadMgr.getInstance().showCourseSelectPage(Packager.getShowPageBean(mBlankShareDoc), true);
            }
        } else {
            addDocList(doc);
        }
        if (callBack != null) {
            callBack.onRoomDocChange(isDel, isClassBegin, doc);
        }
    }

    /** A ShowPage message: the document (or media) shown to the room and its page. */
    void onShowPage(String data) {
        ShareDoc doc;
        try {
            doc = Packager.pageDoc(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (doc.isMedia()) {
            setCurrentMediaDoc(doc);
            return;
        }
        for (ShareDoc file : docList) {
            if (TextUtils.equals(file.getFileid(), doc.getFileid())) {
                file.setCurrentPage(doc.getCurrentPage());
                file.setPptstep(doc.getPptstep());
                file.setSteptotal(doc.getSteptotal());
                doc = file;
                break;
            }
        }
        if (doc.isNotExists()) {
            mBlankShareDoc.setCurrentPage(doc.getCurrentPage());
            mBlankShareDoc.setPagenum(Math.max(doc.getPagenum(), 1));
            doc = mBlankShareDoc;
        }
        setCurrentFileDoc(doc);
        WhiteBoardChangeBgUtil.showPageNum(doc.getCurrentPage());
        SharePadMgr.getInstance().showCourseSelectPage(Packager.getShowPageBean(doc), true);
    }
}
