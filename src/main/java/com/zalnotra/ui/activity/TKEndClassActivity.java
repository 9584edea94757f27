/*
 * Shows the end-of-class screen from data passed in the launching Intent: room time, an optional
 * room JSON, an optional end-page URL and skin colors. onCreate either fills the native summary
 * panel or hides it and loads the URL into the WebView through initWebView. setTitleBar runs last,
 * so the back icon and leave text follow the skin's deep-color mode and the isTxLiveClass flag
 * read earlier. Tapping the nav bar finishes the activity.
 */
package com.zalnotra.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.skin.SkinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TKEndClassActivity extends Activity {
    private ImageView img_back;
    private TextView leave_room;
    private TextView room_time;
    private TextView room_number;
    private WebView end_class_wv;
    private LinearLayout page_content;
    private TextView tv_end_class;
    private RelativeLayout tk_end_rl;
    private ImageView iv_root_bg;
    private LinearLayout tk_end_nav_bar;
    /**
     * Filled from the "isTxLiveClass" extra; when true, the labels and the leave text switch to
     * the ylive strings.
     */
    private boolean isTxLiveClass = false;
    private LinearLayout page_content_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_k_end_class);

        Intent intent = getIntent();
        String roomTime = intent.getStringExtra("roomTime");
        // Read before the panel branch and setTitleBar, because both of them check this flag.
        isTxLiveClass = intent.getBooleanExtra("isTxLiveClass", false);
        page_content = ((LinearLayout) findViewById(R.id.page_content));
        page_content_ll = ((LinearLayout) findViewById(R.id.page_content_ll));
        end_class_wv = ((WebView) findViewById(R.id.end_class_wv));
        img_back = ((ImageView) findViewById(R.id.img_back));
        leave_room = ((TextView) findViewById(R.id.leave_room));
        LinearLayout page_content = ((LinearLayout) findViewById(R.id.page_content));
        tk_end_rl = ((RelativeLayout) findViewById(R.id.tk_end_rl));
        iv_root_bg = ((ImageView) findViewById(R.id.iv_root_bg));
        room_time = ((TextView) findViewById(R.id.room_time));
        room_number = ((TextView) findViewById(R.id.room_number));
        tk_end_nav_bar = findViewById(R.id.tk_end_nav_bar);
        // The background image URL and color both come from the Intent, and SkinUtil applies them
        // to the root layout and its background image view.
        SkinUtil.getInstance().setBackgroundUI(tk_end_rl,iv_root_bg,getIntent().getStringExtra("urlBackground"),getIntent().getStringExtra("backgroundColor"));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) page_content.getLayoutParams();
        // The params object is changed in place before the first layout, so the panel takes half
        // the real display width, e.g. 1080 px gives 540 px.
        layoutParams.width = getWindowWidth()/2;

        try {
            // The room JSON is optional; without it, the room number view keeps the text from the
            // layout.
            if(getIntent().getStringExtra("roomjson")!=null) {

                JSONObject mJSONObject = new JSONObject(getIntent().getStringExtra("roomjson"));
                // Checks the serialized JSON text for "serial", then optString reads the top-level
                // key, giving "" if the key only appears nested.
                if (mJSONObject.toString().contains("serial")) {
                    room_number.setText(mJSONObject.optString("serial"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the room time below is still shown.
            e.printStackTrace();
        }
        room_time.setText(roomTime);

        String classOverUrl = getIntent().getStringExtra("classOverUrl");
        // An empty or missing URL selects the native summary panel; any other value replaces the
        // panel with the web page.
        if (TextUtils.isEmpty(classOverUrl)) {
            page_content_ll.setVisibility(View.VISIBLE);
            // Live classes replace the four title and tip labels with the ylive strings.
            if (isTxLiveClass) {
                ((TextView) findViewById(R.id.class_finsh_title_tv)).setText(getString(R.string.ylive_class_finsh));
                ((TextView) findViewById(R.id.class_finsh_tip_tv)).setText(getString(R.string.ylive_class_finsh_tip));
                ((TextView) findViewById(R.id.room_number_title_tv)).setText(getString(R.string.ylive_class_number));
                ((TextView) findViewById(R.id.class_time_title_tv)).setText(getString(R.string.ylive_class_time));
            }
            end_class_wv.setVisibility(View.GONE);
        } else {
            page_content_ll.setVisibility(View.GONE);
            end_class_wv.setVisibility(View.VISIBLE);
            initWebView(classOverUrl);
        }


        // The color is applied only when the extra is longer than six characters, e.g. "#FF3366"
        // (7) is used but "FF3366" (6) is skipped, and it must be in a form Color.parseColor
        // accepts.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("headerBackgroundColor"))&&getIntent().getStringExtra("headerBackgroundColor").length()>6) {
            tk_end_nav_bar.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("headerBackgroundColor")));
        }
        //title bar
        tk_end_nav_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBar();
    }


    private void setTitleBar() {

        // Mode 1 pairs the black back icon with dark text; any other mode uses the grey icon with
        // light text.
        if (SkinUtil.getInstance().isDeepColorMode() == 1) {
            img_back.setImageResource(R.drawable.icon_back_black);
            leave_room.setTextColor(Color.parseColor("#CC303030"));
        } else {
            img_back.setImageResource(R.drawable.icon_back_grey);
            leave_room.setTextColor(Color.parseColor("#F2F2F2"));

        }

        if (isTxLiveClass) {
            leave_room.setText(getString(R.string.ylive_leave_the_classroom));
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {

        end_class_wv.setWebChromeClient(new WebChromeClient());

        end_class_wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no selection or
                // context menu.
                return true;
            }
        });

        WebSettings webSettings = end_class_wv.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);

        // Setting a WebViewClient whose override defers to the default keeps link navigation
        // inside this WebView.
        end_class_wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        // Loads only after the settings and clients are in place, so the first page already runs
        // with JavaScript.
        end_class_wv.loadUrl(url);
    }

    private int getWindowWidth() {
        int width = 0;
        int height = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including system bar areas; only the width
        // is returned.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        return width;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        end_class_wv.loadUrl(null);
        end_class_wv = null;
    }
}
