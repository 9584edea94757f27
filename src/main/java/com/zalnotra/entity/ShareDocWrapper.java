/*
 * Holds one page of a room-file listing response: a result code, a paging index, a last-page
 * marker and the ShareDoc entries of that page.
 */
package com.zalnotra.entity;

import com.talmeno.bean.ShareDoc;

import java.util.List;

public class ShareDocWrapper {

    private String index;
    /**
     * An int flag rather than a boolean, kept as the response delivers it.
     */
    private int isLastPage;
    private int result;
    /**
     * Entries are typed as the ShareDoc base, so any subclass such as SearchCourseBean can be
     * stored here.
     */
    private List<ShareDoc> roomfile;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(int isLastPage) {
        this.isLastPage = isLastPage;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<ShareDoc> getRoomfile() {
        return roomfile;
    }

    public void setRoomfile(List<ShareDoc> roomfile) {
        this.roomfile = roomfile;
    }
}
