/*
 * Full-screen dialog that loads the room's help address into an embedded web view, with a close
 * button handled in onClick. initView sizes the web container before initData loads the page.
 */
package com.zalnotra.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.Tools;
import com.zalnotra.viewutils.WebViewUtil;
import com.velmeren.tkwebview.TKWebView;

public class TKWebViewDialog extends BaseFragmentDialog {

    private TKWebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenTheme);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_dialog_webview;
    }

    @Override
    protected void initView(View view) {
        webView = view.findViewById(R.id.tk_webview);
        ConstraintLayout layParent = view.findViewById(R.id.cl_parent);
        ConstraintSet set = new ConstraintSet();
        set.clone(layParent);
        // The web container takes 65% of the parent height on tablets and 90% elsewhere.
        set.constrainPercentHeight(R.id.cl_web, Tools.isPad() ? 0.65f : 0.9f);
        set.applyTo(layParent);
        bindViewClickListener(R.id.tk_close);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tk_close){
            dismiss();
        }
    }

    @Override
    protected void initData() {
        // Loading is skipped when the fragment is not attached to an activity, since WebViewUtil
        // is given the activity.
        if(getActivity() != null) {
            WebViewUtil.loadUrl(getActivity(), webView, RoomInfo.getInstance().getHelpaddress());
        }
    }

    @Override
    protected void resolveBundle(Bundle args) {

    }
}
