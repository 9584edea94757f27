/*
 * Represents one document entry from a course or file search as a ShareDoc. It keeps its own
 * copies of the server fields and overrides the ShareDoc accessors to read them. Several answers
 * are derived rather than stored: the document kind comes from fileprop, file-ness from data_type
 * or a whiteboard filetype, and media detection from the filename ending. Thumbnail URLs are built
 * from swfpath, tailor and the document server address held by SharePadMgr. The slide position is
 * fixed, so this entry always reports slide 1, step 0.
 */
package com.zalnotra.entity;

import android.text.TextUtils;

import com.talmeno.bean.ShareDoc;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.utils.TKLog;

public class SearchCourseBean extends ShareDoc {
    private String id;
    private String title;
    private String pid;
    private long size;
    private String uploadtime;
    private String swfpath;
    private String fileCount;
    private int fileprop;
    private String downloadpath;
    private String tailor;
    private boolean isClassResource = false;//是否是课件库资源
    private String pagenum;//这里是ppt的页码
    private String fileid;
    private String dynamicppt;
    /**
     * Defaults to "1", and getData_type also turns a null or empty value back into "1", so an
     * entry whose type was never set still counts as a file in isFile.
     */
    private String data_type = "1";
    private int isshareuse;

    @Override
    public String getFileid() {
        return fileid;
    }

    @Override
    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    private int dynamicppt_thumb;

    @Override
    public String getData_type() {
        return TextUtils.isEmpty(data_type) ? "1" : data_type;
    }

    @Override
    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    /**
     * Public, so it can be written directly as well as through setNotRoomFile; both paths change
     * the same flag.
     */
    public boolean notRoomFile = false;

    @Override
    public void setNotRoomFile(boolean b) {
        notRoomFile = b;
    }

    @Override
    public boolean isNotRoomFile() {
        return notRoomFile;
    }

    public SearchCourseBean() {
    }

    public void setDynamicppt(String dynamicppt) {
        this.dynamicppt = dynamicppt;
    }

    public String getDynamicppt() {
        return dynamicppt;
    }

    public void setIsshareuse(int isshareuse) {
        this.isshareuse = isshareuse;
    }

    public int getIsshareuse() {
        return isshareuse;
    }

    @Override
    public void setDynamicppt_thumb(int dynamicppt_thumb) {
        this.dynamicppt_thumb = dynamicppt_thumb;
    }

    @Override
    public int getDynamicppt_thumb() {
        return dynamicppt_thumb;
    }


    /**
     * typeCategory, filetype, filename, companyid and isContentDocument are inherited from
     * ShareDoc. company_id must be a decimal long string, otherwise Long.parseLong throws
     * NumberFormatException and construction fails.
     */
    public SearchCourseBean(String id, String title, String pid, String typeCategory, String filetype, String filename, String uploadtime,
                            long size, String swfpath, String fileCount, int fileprop, String downloadpath, String tailor,
                            String company_id, boolean isClassResource, String pagenum, String dynamicppt, String fileid,
                            String isContentDocument, int isshareuse, int dynamicppt_thumb, boolean notRoomFile, String data_type) {
        this.id = id;
        this.title = title;
        this.pid = pid;
        this.typeCategory = typeCategory;
        this.filetype = filetype;
        this.filename = filename;
        this.size = size;
        this.uploadtime = uploadtime;
        this.swfpath = swfpath;
        this.fileCount = fileCount;
        this.fileprop = fileprop;
        this.downloadpath = downloadpath;
        this.tailor = tailor;
        this.companyid = Long.parseLong(company_id);
        this.isClassResource = isClassResource;
        this.pagenum = pagenum;
        this.dynamicppt=dynamicppt;
        this.notRoomFile = notRoomFile;
        this.fileid = fileid;
        // If isContentDocument is null or not an integer, the exception is swallowed and the value
        // inherited from ShareDoc stays unchanged.
        try {
            this.isContentDocument = Integer.parseInt(isContentDocument);
        } catch (Exception ignored) {

        }
        this.isshareuse = isshareuse;
        this.dynamicppt_thumb = dynamicppt_thumb;
        this.data_type = data_type;
    }

    public void setClassResource(boolean classResource) {
        isClassResource = classResource;
    }

    @Override
    public boolean getClassResource() {
        return isClassResource;
    }

    @Override
    public String getTailor() {
        return tailor;
    }

    @Override
    public void setTailor(String tailor) {
        this.tailor = tailor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String getUploadtime() {
        return uploadtime;
    }

    @Override
    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getSwfpath() {
        return swfpath;
    }

    @Override
    public void setSwfpath(String swfpath) {
        this.swfpath = swfpath;
    }

    @Override
    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    @Override
    public int getFileprop() {
        return fileprop;
    }

    @Override
    public void setFileprop(int fileprop) {
        this.fileprop = fileprop;
    }

    @Override
    public String getDownloadpath() {
        return downloadpath;
    }

    @Override
    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    /**
     * Fixed values: a search entry carries no slide state of its own, so it always reports slide 1
     * with step 0 and a step total of 0.
     */
    @Override
    public int getPptslide() {
        return 1;
    }

    @Override
    public int getPptstep() {
        return 0;
    }

    @Override
    public int getSteptotal() {
        return 0;
    }

    /**
     * True when the effective data type is "1" (including the empty default) or the filetype is
     * exactly "whiteboard"; any other data_type with another filetype is not a file.
     */
    @Override
    public boolean isFile() {
        return TextUtils.equals(getData_type(), "1") || TextUtils.equals(getFiletype(), "whiteboard");
    }

    @Override
    public String getDocThumb(int i) {
        String url;
        String _url = "";
        String suffix = "";
        String padding = "?imageMogr2/gravity/center/crop/276x160";
        if (getFileprop() == 2) {
            _url = getSwfpath() + "/thumbnails/thumbnail";
            suffix = ".jpg";
        } else if (getFileprop() == 0 && getSwfpath() != null) {
            if(getSwfpath().contains(".")){
                _url = getSwfpath().split("\\.")[0];
                suffix = "." + getSwfpath().split("\\.")[1];
            }else{
                _url = getSwfpath();
                suffix = ".jpg";
            }
        }
        // A non-empty tailor replaces the default crop query entirely, becoming "?" + tailor.
        if(!TextUtils.isEmpty(getTailor())){
            padding = "?"+getTailor();
        }
        url = "https://" + SharePadMgr.getInstance().getDocServerAddr() + _url + "-" + i + suffix +padding;
        TKLog.i("doc_thumbnails",url);
        return url;
    }

    @Override
    public boolean isNotExists() {
        // A file id that is null, empty or the literal "0" means the document is treated as
        // absent.
        return TextUtils.isEmpty(fileid) || TextUtils.equals("0",fileid);
    }

    @Override
    public boolean isMedia(){
        return getIsMedia();
    }
    /**
     * Compares the lower-cased filename's ending. Only the mp3 check includes the dot; the others
     * match the bare letters (mp4, webm, ogg, wav, wmv).
     */
    @Override
    public boolean getIsMedia() {
        return filename.toLowerCase().endsWith(".mp3")
                || filename.toLowerCase().endsWith("mp4")
                || filename.toLowerCase().endsWith("webm")
                || filename.toLowerCase().endsWith("ogg")
                || filename.toLowerCase().endsWith("wav") || filename.toLowerCase().endsWith("wmv");
    }

    /**
     * Any parse failure, including a null or non-numeric pagenum, yields 1.
     */
    @Override
    public int getPagenum() {
        try{
            return Integer.parseInt(pagenum);
        }catch (Exception e){
            return 1;
        }
    }

    /**
     * Each kind check is true when either the flag inherited from ShareDoc is set or fileprop
     * matches: 2 for dynamic PPT, 0 for general files, and 3 or 4 for H5 documents.
     */
    @Override
    public boolean isDynamicPPT() {
        return isDynamicPPT||getFileprop() == 2;
    }
    @Override
    public boolean isGeneralFile() {
        return isGeneralFile || getFileprop() == 0;
    }
    @Override
    public boolean isH5Document() {
        return isH5Docment || getFileprop() == 3 || getFileprop() == 4;
    }
}
