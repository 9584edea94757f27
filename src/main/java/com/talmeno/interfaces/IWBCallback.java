package com.talmeno.interfaces;

/**
 * Calls of the whiteboard page, handed on by JSWhitePadInterface (the JS bridge).
 */
public interface IWBCallback {
    /** The page sends a room message (JSON: name, id, toID, data, save, ...). */
    void pubMsg(String json);

    /** The page deletes a room message (JSON: name, id, toID, data). */
    void delMsg(String json);

    void onPageFinished();

    void docLoadSuccess(String param);

    void docLoadFail(String url);

    /** The page turned (JSON: currentPage, pageTotal, pptStep, stepTotal, initiative). */
    void changePage(String param);

    /** A message of the courseware inside the page (JSON: action, data). */
    void iframeToNative(String json);
}
