package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 教室里的客服/帮助网页（JSEduInterface 收到 closeCustomerService 时隐藏它）
 */
public class X5HelpWebView extends WebView {

    public X5HelpWebView(Context context) {
        super(context);
    }

    public X5HelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
