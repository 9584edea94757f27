package com.talmeno.bean;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A room file (courseware, media or the blank whiteboard, file id "0") and where it is shown.
 * The field names are the keys of the server's room-file lists (read with Gson) and of the
 * ShowPage / DocumentChange messages (see Packager).
 * fileprop: 0 general file, 2 dynamic PPT, 3 H5 document, 4 H5 test courseware.
 */
public class ShareDoc {
    protected String fileid;
    protected String filename;
    protected String filetype;
    protected String swfpath;
    protected int pagenum;
    protected int currpage = 1;
    protected int pptslide = 1;
    protected int pptstep;
    protected int steptotal;
    protected int fileprop;
    protected int filecategory;
    protected int filesetup;
    protected String baseurl;
    protected String uploadtime;
    protected long size;
    protected String downloadpath;
    protected String tailor;
    protected String typeCategory;
    protected long companyid;
    protected int isContentDocument;
    protected String uploadthirduserid;
    protected int status;
    protected String data_type = "1";
    protected int dynamicppt_thumb;
    protected boolean notRoomFile;
    protected boolean classResource;
    protected String title;
    protected String fileCount;
    protected ArrayList<String> useFileFolderIdList;
    protected boolean isMedia;
    protected boolean isDynamicPPT;
    protected boolean isGeneralFile;
    protected boolean isH5Docment;

    public String getId() {
        return fileid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getSwfpath() {
        return swfpath;
    }

    public void setSwfpath(String swfpath) {
        this.swfpath = swfpath;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getCurrentPage() {
        return currpage;
    }

    public void setCurrentPage(int currentPage) {
        this.currpage = currentPage;
    }

    public int getPptslide() {
        return pptslide;
    }

    public void setPptslide(int pptslide) {
        this.pptslide = pptslide;
    }

    public int getPptstep() {
        return pptstep;
    }

    public void setPptstep(int pptstep) {
        this.pptstep = pptstep;
    }

    public int getSteptotal() {
        return steptotal;
    }

    public void setSteptotal(int steptotal) {
        this.steptotal = steptotal;
    }

    public int getFileprop() {
        return fileprop;
    }

    public void setFileprop(int fileprop) {
        this.fileprop = fileprop;
    }

    public int getFilecategory() {
        return filecategory;
    }

    public void setFilecategory(int filecategory) {
        this.filecategory = filecategory;
    }

    public int getFilesetup() {
        return filesetup;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public String getTailor() {
        return tailor;
    }

    public void setTailor(String tailor) {
        this.tailor = tailor;
    }

    public String getTypeCategory() {
        return typeCategory;
    }

    public long getCompanyid() {
        return companyid;
    }

    public int getIsContentDocument() {
        return isContentDocument;
    }

    public String getUploadthirduserid() {
        return uploadthirduserid;
    }

    /** Conversion state of an uploaded file on the document server. */
    public int getConverStatus() {
        return status;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public int getDynamicppt_thumb() {
        return dynamicppt_thumb;
    }

    public void setDynamicppt_thumb(int dynamicppt_thumb) {
        this.dynamicppt_thumb = dynamicppt_thumb;
    }

    public boolean isNotRoomFile() {
        return notRoomFile;
    }

    public void setNotRoomFile(boolean notRoomFile) {
        this.notRoomFile = notRoomFile;
    }

    public boolean getClassResource() {
        return classResource;
    }

    public String getTitle() {
        return title;
    }

    public String getFileCount() {
        return fileCount;
    }

    public ArrayList<String> getUseFileFolderIdList() {
        return useFileFolderIdList;
    }

    public void setUseFileFolderIdList(ArrayList<String> useFileFolderIdList) {
        this.useFileFolderIdList = useFileFolderIdList;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setMedia(boolean media) {
        isMedia = media;
    }

    /** Whether the file name names an audio or video file. */
    public boolean getIsMedia() {
        if (filename == null) {
            return false;
        }
        String name = filename.toLowerCase();
        return name.endsWith(".mp3") || name.endsWith(".mp4") || name.endsWith(".webm")
                || name.endsWith(".ogg") || name.endsWith(".wav") || name.endsWith(".wmv");
    }

    public boolean isDynamicPPT() {
        return isDynamicPPT;
    }

    public void setDynamicPPT(boolean dynamicPPT) {
        isDynamicPPT = dynamicPPT;
    }

    public boolean isGeneralFile() {
        return isGeneralFile;
    }

    public void setGeneralFile(boolean generalFile) {
        isGeneralFile = generalFile;
    }

    public boolean isH5Document() {
        return isH5Docment;
    }

    public void setH5Docment(boolean h5Docment) {
        isH5Docment = h5Docment;
    }

    /** An H5 test courseware (fileprop 4), shown with its own token and language. */
    public boolean isTestH5Document() {
        return fileprop == 4;
    }

    /** A folder of the course library is not a file ("1" = file). */
    public boolean isFile() {
        return TextUtils.equals("1", getData_type());
    }

    /** The blank whiteboard (or no document) has the file id "0". */
    public boolean isNotExists() {
        return TextUtils.isEmpty(fileid) || "0".equals(fileid);
    }

    /** Address of page i's image below the document server ("/dir/name-i.jpg"). */
    public String getDocThumb(int i) {
        if (TextUtils.isEmpty(swfpath)) {
            return "";
        }
        if (isDynamicPPT()) {
            return swfpath + "/thumbnails/thumbnail-" + i + ".jpg";
        }
        int dot = swfpath.lastIndexOf('.');
        return dot < 0 ? swfpath + "-" + i + ".jpg" : swfpath.substring(0, dot) + "-" + i + swfpath.substring(dot);
    }
}
