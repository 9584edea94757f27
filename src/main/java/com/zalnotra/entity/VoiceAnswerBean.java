/*
 * Holds the state of one voice answer round: a status string that isOpen and isStart compare
 * against "open" and "start", a language code, a time value, a receive time and two flags, plus
 * the answers collected per key. Answers live in a map that is created on first use, and
 * getSummitUserBeanList rebuilds a reusable list from that map's values on every call. apply
 * copies only status, time and lang from another instance, while reset sets every field back to
 * empty or zero and clears both collections without discarding them.
 */
package com.zalnotra.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceAnswerBean {
    boolean isCommit = false;
    boolean isInList = false;
    String status;
    String lang;
    long time;
    long receiveTime;

    /**
     * 答题的人，缓存的map
     */
    private ConcurrentHashMap<String, VoiceSummitBean> summitBeanMap;
    /**
     * 答题的人，缓存的list
     */
    private List<VoiceSummitBean> summitUserBeanList;


    public List<VoiceSummitBean> getSummitUserBeanList() {
        if (this.summitUserBeanList == null) {
            this.summitUserBeanList = new ArrayList<>();
        }
        // The same list object is cleared and refilled on each call, so a list a caller is holding
        // changes the next time anyone calls this method.
        this.summitUserBeanList.clear();
        this.summitUserBeanList.addAll(getSummitBeanMap().values());
        return this.summitUserBeanList;
    }

    /**
     * Created on first access so callers never get null; the field itself is returned, so changes
     * made through it affect this bean.
     */
    public Map<String, VoiceSummitBean> getSummitBeanMap() {
        if (summitBeanMap == null) {
            summitBeanMap = new ConcurrentHashMap<>();
        }
        return summitBeanMap;
    }

    /**
     * 把自己属性改成 vo的
     */
    public void apply(VoiceAnswerBean vo) {
        // receiveTime, isCommit, isInList and the collected answers are left untouched.
        this.status = vo.status;
        this.time = vo.time;
        this.lang = vo.lang;
    }

    public void reset() {
        this.status = "";
        this.time = 0L;
        this.lang = "";
        this.receiveTime = 0L;

        this.isCommit = false;
        this.isInList = false;
        // The null checks avoid creating the collections just to clear them.
        if (summitBeanMap != null) {
            summitBeanMap.clear();
        }
        if (summitUserBeanList != null) {
            summitUserBeanList.clear();
        }
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOpen() {
        return TextUtils.equals("open", status);
    }

    public boolean isStart() {
        return TextUtils.equals("start", status);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isInList() {
        return isInList;
    }

    public void setInList(boolean inList) {
        isInList = inList;
    }


}
