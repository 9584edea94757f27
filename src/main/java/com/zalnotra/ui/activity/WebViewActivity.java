/*
 * Shows one legal document in a full-screen WebView, chosen by the string extra "type". onCreate
 * checks four notch detectors and, on a notched phone, moves the title below the status bar once
 * layout is done. initData then sets the title and passes a document key, along with the app name,
 * to WebViewUtil.onHelpWebInit. A missing or unknown type leaves the title and the WebView as the
 * layout sets them.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.viewutils.WebViewUtil;

public class WebViewActivity extends Activity implements View.OnClickListener {
    /**
     * These are the document keys sent to WebViewUtil.onHelpWebInit: type 1 uses userAgreement, 2
     * privacyProtocol, 3 googlePrivacyProtocol, 4 childrenPrivacyPolicy and 5
     * googleChildrenPrivacyPolicy.
     */
    private static final String userAgreement = "user-protocal";
    private final String privacyProtocol = "privacy-policy";
    private final String childrenPrivacyPolicy = "children-privacy-policy";
    private final String googlePrivacyProtocol = "google-privacy-policy";
    private final String googleChildrenPrivacyPolicy = "google-children-privacy-policy";

    private TextView tv_title;
    private WebView wv;
    private ImageView iv_back;

    /**
     * True when any of the four notch checks in onCreate reports a notch. It affects only where
     * the title is placed.
     */
    private boolean isHaiping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_view);
        tv_title = findViewById(R.id.tv_title);
        wv = findViewById(R.id.wv);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        boolean hasNotchInScreen = FullScreenTools.hasNotchInScreen(this);
        boolean hasNotchInOppo = FullScreenTools.hasNotchInOppo(this);
        boolean hasNotchInScreenAtVoio = FullScreenTools.hasNotchInScreenAtVoio(this);
        boolean hasNotchForXiaoMi = FullScreenTools.hasNotchForXiaoMi(this);

        if (hasNotchInScreen || hasNotchInOppo || hasNotchInScreenAtVoio || hasNotchForXiaoMi) {
            isHaiping = true;
        }
        //刘海屏手机上标题下移到状态栏下方
        if (!Tools.isPad() && isHaiping) {
            // Posted so the content has been measured. The status-bar-height margin is applied
            // only when the content is at least as tall as the screen. Pads skip this step.
            findViewById(R.id.cl_content).post(new Runnable() {
                @Override
                public void run() {
                    int measuredHeight = findViewById(R.id.cl_content).getMeasuredHeight();
                    if (measuredHeight >= ScreenScale.getScreenHeight(WebViewActivity.this)) {
                        ConstraintLayout.LayoutParams tvInfoLayoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.tv_title).getLayoutParams();
                        tvInfoLayoutParams.topMargin = ScreenScale.getStatusBarHeight(WebViewActivity.this);
                        findViewById(R.id.tv_title).setLayoutParams(tvInfoLayoutParams);
                    }
                }
            });
        }

        initData();
    }

    private void initData() {
        String type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            // Types 2 and 3 share the privacy title, and types 4 and 5 share the children's title;
            // only the document key differs. The last two helper arguments are always empty
            // strings here.
            switch (type) {
                case "1":
                    //軟件使用協議
                    tv_title.setText(getResources().getString(R.string.user_agreement));
                    WebViewUtil.onHelpWebInit(this, wv, getString(FunctionSetManage.getInstance().getAppName()), userAgreement, "", "");
                    break;
                case "2":
                    //隱私政策
                    tv_title.setText(getResources().getString(R.string.privacy_protocol));
                    WebViewUtil.onHelpWebInit(this, wv, getString(FunctionSetManage.getInstance().getAppName()), privacyProtocol, "", "");
                    break;
                case "3":
                    //google隱私政策
                    tv_title.setText(getResources().getString(R.string.privacy_protocol));
                    WebViewUtil.onHelpWebInit(this, wv, getString(FunctionSetManage.getInstance().getAppName()), googlePrivacyProtocol, "", "");
                    break;
                case "4":
                    //兒童隱私政策
                    tv_title.setText(getResources().getString(R.string.children_privacy_protocol));
                    WebViewUtil.onHelpWebInit(this, wv, getString(FunctionSetManage.getInstance().getAppName()), childrenPrivacyPolicy, "", "");
                    break;
                case "5":
                    //google兒童隱私政策
                    tv_title.setText(getResources().getString(R.string.children_privacy_protocol));
                    WebViewUtil.onHelpWebInit(this, wv, getString(FunctionSetManage.getInstance().getAppName()), googleChildrenPrivacyPolicy, "", "");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is given this listener, and tapping it finishes the activity.
        if (v.getId() == R.id.iv_back) {
            // 返回
            finish();
        }
    }
}
