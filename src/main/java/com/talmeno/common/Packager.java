package com.talmeno.common;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.manage.WhiteBoardManager;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns documents into the data of the "ShowPage" / "DocumentChange" room messages and back.
 */
public class Packager {

    public static ShowPageBean getShowPageBean(ShareDoc doc) {
        ShowPageBean bean = new ShowPageBean();
        bean.setGeneralFile(doc.isGeneralFile());
        bean.setMedia(doc.isMedia());
        bean.setDynamicPPT(doc.isDynamicPPT());
        bean.setH5Document(doc.isH5Document());
        bean.setSvg("svg".equalsIgnoreCase(doc.getFiletype()));
        ShowPageBean.FileDataBean data = bean.getFileData();
        data.setFileid(doc.getFileid());
        data.setFilename(doc.getFilename());
        data.setFiletype(doc.getFiletype());
        data.setSwfpath(doc.getSwfpath());
        data.setCurrpage(doc.getCurrentPage());
        data.setPagenum(doc.getPagenum());
        data.setPptslide(doc.getPptslide());
        data.setPptstep(doc.getPptstep());
        data.setSteptotal(doc.getSteptotal());
        data.setFileprop(doc.getFileprop());
        data.setFilecategory(doc.getFilecategory());
        data.setIsContentDocument(doc.getIsContentDocument());
        data.setUploadtime(doc.getUploadtime());
        return bean;
    }

    public static JSONObject pageSendData(ShareDoc doc) {
        try {
            return new JSONObject(getShowPageBean(doc).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /** The message data for the room file with this id (the blank whiteboard if none has it). */
    public static JSONObject pageSendData(String fileid) {
        for (ShareDoc doc : WhiteBoardManager.getInstance().getDocList()) {
            if (fileid != null && fileid.equals(doc.getFileid())) {
                return pageSendData(doc);
            }
        }
        return pageSendData(WhiteBoardManager.getInstance().getmBlankShareDoc());
    }

    /**
     * A document from message data ({..., "filedata": {...}}) or from a room-file entry (flat).
     */
    public static ShareDoc pageDoc(JSONObject json) {
        Gson gson = new Gson();
        if (!json.has("filedata")) {
            ShareDoc doc = gson.fromJson(json.toString(), ShareDoc.class);
            doc.setMedia(doc.getIsMedia());
            doc.setDynamicPPT(doc.getFileprop() == 2);
            doc.setH5Docment(doc.getFileprop() == 3 || doc.getFileprop() == 4);
            doc.setGeneralFile(doc.getFileprop() == 0);
            return doc;
        }
        ShowPageBean bean = gson.fromJson(json.toString(), ShowPageBean.class);
        ShowPageBean.FileDataBean data = bean.getFileData();
        ShareDoc doc = gson.fromJson(gson.toJson(data), ShareDoc.class);
        doc.setMedia(bean.isMedia());
        doc.setDynamicPPT(bean.isDynamicPPT());
        doc.setH5Docment(bean.isH5Document());
        doc.setGeneralFile(bean.isGeneralFile());
        return doc;
    }
}
