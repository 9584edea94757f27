package com.talmeno.interfaces;

import com.talmeno.bean.ShowPageBean;

/**
 * Page state for the page bar.
 */
public interface ShowPageInterface {
    void setShowPageBean(ShowPageBean showPageBean, boolean isPage);

    void setShowPageBeanBlackBoard(ShowPageBean showPageBean, boolean isPage);

    void setShowPage(ShowPageBean showPageBean);

    void setViewState();
}
