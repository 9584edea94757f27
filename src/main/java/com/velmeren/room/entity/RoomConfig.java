/*
 * Holds a room's server configuration as Gson fills it from JSON: course, record and document
 * server addresses and ports, storage paths, the client's own IP with its location, and two lists
 * of course addresses. Each field is tied to a JSON key by @SerializedName, so Java names may
 * differ from keys; roomId, for instance, is read from "serial". The nested CourseAddress and
 * IpInfo classes are filled the same way from the objects and arrays under "newcourseaddr",
 * "backcourseaddr" and "ipinfo". There is no logic beyond getters and setters, so null checks and
 * parsing are left to callers.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RoomConfig extends BaseEntity {
    /**
     * Values for ipType. Nothing checks them: setIpType takes any int. Because ipType has no
     * initializer, a missing "ipType" key leaves it 0, which reads as IP_TYPE_VIRTUAL.
     */
    public static final int IP_TYPE_VIRTUAL = 0;//虚拟IP
    public static final int IP_TYPE_LEGAL = 1;//合法IP

    /**
     * An explicit null on a reference field is Java's default anyway, so a key absent from the
     * JSON reads back as null through its getter.
     */
    @SerializedName("roomImgCosPath")
    private String  roomImgCosPath = null;

    @SerializedName("h5CosPath")
    private String  h5CosPath = null;

    /**
     * This field is capitalised to match its key, unlike its neighbours. setCompanyExportPath can
     * assign it without this. only because its parameter name differs in case.
     */
    @SerializedName("CompanyExportPath")
    private String CompanyExportPath = null;

    @SerializedName("cluster")
    private String cluster;//一二级域名

    /**
     * Ports arrive as strings, not ints, so any numeric use needs parsing by the caller, which has
     * to cope with null or non-numeric text. The same holds for recordServerPort, httpPort and
     * httpsPort.
     */
    @SerializedName("courseserver")
    private String courseServer = null;

    @SerializedName("courseserverport")
    private String courseServerPort = null;

    @SerializedName("recordserver")
    private String recordServer = null;

    @SerializedName("recordserverport")
    private String recordServerPort = null;

    @SerializedName("urlhead")
    private String urlHead = null;

    /**
     * Gson matches keys by exact spelling, so the JSON must use "RecordFilepath" in this casing. A
     * key spelled "recordFilePath" would leave this field null.
     */
    @SerializedName("RecordFilepath")
    private String recordFilePath = null;

    @SerializedName("ClassDocServerAddr")
    private String classDocServerAddr = null;

    @SerializedName("httpport")
    private String httpPort = null;

    @SerializedName("httpsport")
    private String httpsPort = null;

    /**
     * One of three separate backup address fields, alongside the class and live ones further down.
     * Nothing here ties a backup to its primary, so choosing between them is up to the caller.
     */
    @SerializedName("DocServerAddrBackup")
    private String docServerAddrBackup = null;

    /**
     * Read from the "serial" key, the same key RoomParams maps to its own roomId, so both objects
     * take the room identifier from one JSON name.
     */
    @SerializedName("serial")
    private String roomId = null;

    @SerializedName("courseservername")
    private String courseServerName = null;

    @SerializedName("ClassDocServerAddrBackup")
    private String classDocServerAddrBackup = null;

    @SerializedName("LiveDocServerAddrBackup")
    private String liveDocServerAddrBackup = null;

    /**
     * Read together with ipInfo and ipType from the same JSON, but the three are independent
     * fields and nothing here keeps them consistent.
     */
    @SerializedName("selfip")
    private String selfIp = null;

    /**
     * Both address lists stay null, not empty, when their keys are missing, so iterating without a
     * null check throws NullPointerException.
     */
    @SerializedName("newcourseaddr")
    private List<CourseAddress> newCourseAddressList = null;

    @SerializedName("ipinfo")
    private IpInfo ipInfo = null;

    @SerializedName("backcourseaddr")
    private List<CourseAddress> backCourseAddressList = null;

    @SerializedName("ipType")
    private int ipType;

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getRoomImgCosPath() {
        return roomImgCosPath;
    }

    public void setRoomImgCosPath(String roomImgCosPath) {
        this.roomImgCosPath = roomImgCosPath;
    }

    public String getH5CosPath() {
        return h5CosPath;
    }

    public void setH5CosPath(String h5CosPath) {
        this.h5CosPath = h5CosPath;
    }

    public String getCompanyExportPath() {
        return CompanyExportPath;
    }

    public void setCompanyExportPath(String companyExportPath) {
        CompanyExportPath = companyExportPath;
    }

    public String getCourseServer() {
        return courseServer;
    }

    public void setCourseServer(String courseServer) {
        this.courseServer = courseServer;
    }

    public String getCourseServerPort() {
        return courseServerPort;
    }

    public void setCourseServerPort(String courseServerPort) {
        this.courseServerPort = courseServerPort;
    }

    public String getRecordServer() {
        return recordServer;
    }

    public void setRecordServer(String recordServer) {
        this.recordServer = recordServer;
    }

    public String getRecordServerPort() {
        return recordServerPort;
    }

    public void setRecordServerPort(String recordServerPort) {
        this.recordServerPort = recordServerPort;
    }

    public String getUrlHead() {
        return urlHead;
    }

    public void setUrlHead(String urlHead) {
        this.urlHead = urlHead;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getClassDocServerAddr() {
        return classDocServerAddr;
    }

    public void setClassDocServerAddr(String classDocServerAddr) {
        this.classDocServerAddr = classDocServerAddr;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getDocServerAddrBackup() {
        return docServerAddrBackup;
    }

    public void setDocServerAddrBackup(String docServerAddrBackup) {
        this.docServerAddrBackup = docServerAddrBackup;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCourseServerName() {
        return courseServerName;
    }

    public void setCourseServerName(String courseServerName) {
        this.courseServerName = courseServerName;
    }

    public String getClassDocServerAddrBackup() {
        return classDocServerAddrBackup;
    }

    public void setClassDocServerAddrBackup(String classDocServerAddrBackup) {
        this.classDocServerAddrBackup = classDocServerAddrBackup;
    }

    public String getLiveDocServerAddrBackup() {
        return liveDocServerAddrBackup;
    }

    public void setLiveDocServerAddrBackup(String liveDocServerAddrBackup) {
        this.liveDocServerAddrBackup = liveDocServerAddrBackup;
    }

    public String getSelfIp() {
        return selfIp;
    }

    public void setSelfIp(String selfIp) {
        this.selfIp = selfIp;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * object too. setNewCourseAddressList likewise keeps the caller's own list.
     */
    public List<CourseAddress> getNewCourseAddressList() {
        return newCourseAddressList;
    }

    public void setNewCourseAddressList(List<CourseAddress> newCourseAddressList) {
        this.newCourseAddressList = newCourseAddressList;
    }

    public IpInfo getIpInfo() {
        return ipInfo;
    }

    public void setIpInfo(IpInfo ipInfo) {
        this.ipInfo = ipInfo;
    }

    public List<CourseAddress> getBackCourseAddressList() {
        return backCourseAddressList;
    }

    public void setBackCourseAddressList(List<CourseAddress> backCourseAddressList) {
        this.backCourseAddressList = backCourseAddressList;
    }

    public int getIpType() {
        return ipType;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    /**
     * One course server entry: a signalling host and port, a web address, a list of document
     * addresses and a "change" string whose values this class does not interpret.
     */
    public static class CourseAddress extends BaseEntity{
        @SerializedName("name")
        private String name = null;

        @SerializedName("signaladdr")
        private String signalAddr = null;

        /**
         * Starts at -100, which lies outside the valid port range of 0 to 65535. If "signalport"
         * is absent, a caller can tell this value apart from a real port. This depends on the
         * object being built through its no-arg constructor, which Gson uses when one exists.
         */
        @SerializedName("signalport")
        private int signalPort = -100;

        @SerializedName("webaddr")
        private String webAddr = null;

        /**
         * Holds several document addresses per entry. It is null when the key is absent, and an
         * empty JSON array gives an empty list.
         */
        @SerializedName("docaddr")
        private List<String> docAddr = null;

        @SerializedName("change")
        private String change = null;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSignalAddr() {
            return signalAddr;
        }

        public void setSignalAddr(String signalAddr) {
            this.signalAddr = signalAddr;
        }

        public int getSignalPort() {
            return signalPort;
        }

        public void setSignalPort(int signalPort) {
            this.signalPort = signalPort;
        }

        public String getWebAddr() {
            return webAddr;
        }

        public void setWebAddr(String webAddr) {
            this.webAddr = webAddr;
        }

        public List<String> getDocAddr() {
            return docAddr;
        }

        public void setDocAddr(List<String> docAddr) {
            this.docAddr = docAddr;
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }
    }

    /**
     * Location details as four strings, each left null when its key is missing from the "ipinfo"
     * object.
     */
    public static class IpInfo extends BaseEntity{
        //运营商
        @SerializedName("perators")
        private String perators = null;

        //国家
        @SerializedName("country")
        private String country = null;

        //地区
        @SerializedName("area")
        private String area = null;

        //城市
        @SerializedName("city")
        private String city = null;

        public String getPerators() {
            return perators;
        }

        public void setPerators(String perators) {
            this.perators = perators;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
