package com.talmeno.bean;

import com.google.gson.Gson;

/**
 * Data of the "ShowPage" room message: which document is shown and on which page and step.
 * toString() is the message text (JSON); Packager builds one from a ShareDoc.
 */
public class ShowPageBean implements Cloneable {
    private String sourceInstanceId = "default";
    private String action = "show";
    private String mediaType = "";
    private boolean isGeneralFile;
    private boolean isMedia;
    private boolean isDynamicPPT;
    private boolean isH5Document;
    private boolean isSvg;
    private FileDataBean filedata = new FileDataBean();

    public FileDataBean getFileData() {
        return filedata;
    }

    public void setFileData(FileDataBean filedata) {
        this.filedata = filedata;
    }

    public boolean isGeneralFile() {
        return isGeneralFile;
    }

    public void setGeneralFile(boolean generalFile) {
        isGeneralFile = generalFile;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setMedia(boolean media) {
        isMedia = media;
    }

    public boolean isDynamicPPT() {
        return isDynamicPPT;
    }

    public void setDynamicPPT(boolean dynamicPPT) {
        isDynamicPPT = dynamicPPT;
    }

    public boolean isH5Document() {
        return isH5Document;
    }

    public void setH5Document(boolean h5Document) {
        isH5Document = h5Document;
    }

    /** A document whose pages are SVG images, paged by the whiteboard like a dynamic PPT. */
    public boolean isSvg() {
        return isSvg;
    }

    public void setSvg(boolean svg) {
        isSvg = svg;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public ShowPageBean clone() {
        return new Gson().fromJson(toString(), ShowPageBean.class);
    }

    public static class FileDataBean {
        private String fileid;
        private String filename;
        private String filetype;
        private String swfpath;
        private int currpage = 1;
        private int pagenum;
        private int pptslide = 1;
        private int pptstep;
        private int steptotal;
        private int fileprop;
        private int filecategory;
        private int isContentDocument;
        private String uploadtime;
        private boolean nextStep;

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

        public int getCurrpage() {
            return currpage;
        }

        public void setCurrpage(int currpage) {
            this.currpage = currpage;
        }

        public int getPagenum() {
            return pagenum;
        }

        public void setPagenum(int pagenum) {
            this.pagenum = pagenum;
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

        public int getIsContentDocument() {
            return isContentDocument;
        }

        public void setIsContentDocument(int isContentDocument) {
            this.isContentDocument = isContentDocument;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public boolean isNextStep() {
            return nextStep;
        }

        public void setNextStep(boolean nextStep) {
            this.nextStep = nextStep;
        }
    }
}
