/*
 * A full-screen activity that opens the string extra "url" from its starting intent in a
 * TKLiveWebView, and the back icon closes it. The caller has to put that extra on the intent. The
 * page is loaded once, in onCreate, after the views are looked up.
 */
package com.zalnotra.ui.vlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.zalnotra.R;
import com.zalnotra.ui.live.TKLiveWebView;

public class TKVLiveWebViewActivity extends Activity {
    private TKLiveWebView vLiveWebView;
    private ImageView vLiveBackIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v_live_webview);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        vLiveWebView = (TKLiveWebView) findViewById(R.id.vLiveWebView);
        vLiveBackIv = (ImageView) findViewById(R.id.vLiveBackIv);
    }

    private void initData() {
        Intent intent = getIntent();
        // The extra key must match what the caller puts on the intent. If it is absent this
        // returns null.
        String url = intent.getStringExtra("url");
        vLiveWebView.loadUrl(url);
    }

    private void initListener() {
        vLiveBackIv.setOnClickListener(v -> finish());
    }
}
