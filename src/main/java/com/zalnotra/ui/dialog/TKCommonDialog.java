/*
 * Generic confirm dialog whose title, message and two button labels come from string resource ids,
 * or from a literal message, passed as fragment arguments. The newInstance factories store these
 * values in a Bundle, and resolveBundle reads them back with 0 for any missing key. initData then
 * applies them, so any id that is not positive leaves the layout's own text in place. Button
 * clicks report to an optional OnClickListener and then dismiss the dialog.
 */
package com.zalnotra.ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zalnotra.R;
import com.zalnotra.tools.Tools;

public class TKCommonDialog extends BaseFragmentDialog {

    private TextView tvTitle,tvContent,tvCancle,tvEnsure;
    /**
     * Resource ids for the texts. resolveBundle replaces these starting values with 0 whenever a
     * key is missing.
     */
    private int title = -1;
    private int content = -1;
    private int cancle = -1;
    private int ensure = -1;
    private String stringContent;
    private TKCommonDialog.OnClickListener listener;


    /**
     * Message and confirm label only; no title is stored, so the title view is hidden.
     */
    public static TKCommonDialog newInstance(int content, int ensure){
        Bundle bundle = new Bundle();
        bundle.putInt("content", content);
        bundle.putInt("ensure", ensure);
        TKCommonDialog dialog = new TKCommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static TKCommonDialog newInstance(int content,int cancle, int ensure){
        Bundle bundle = new Bundle();
        bundle.putInt("content", content);
        bundle.putInt("ensure", ensure);
        bundle.putInt("cancle", cancle);
        TKCommonDialog dialog = new TKCommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static TKCommonDialog newInstance(int title,int content,int cancle, int ensure){
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("content", content);
        bundle.putInt("ensure", ensure);
        bundle.putInt("cancle", cancle);
        TKCommonDialog dialog = new TKCommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Title and literal message only; both button labels stay as they are in the layout.
     */
    public static TKCommonDialog newInstance(int title, String stringContent){
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("stringContent", stringContent);
        TKCommonDialog dialog = new TKCommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    public static TKCommonDialog newInstance(int title, String stringContent, int ensure){
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("stringContent", stringContent);
        bundle.putInt("ensure", ensure);
        TKCommonDialog dialog = new TKCommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static TKCommonDialog newInstance(int title, String stringContent, int cancle, int ensure){
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("stringContent", stringContent);
        bundle.putInt("ensure", ensure);
        bundle.putInt("cancle", cancle);
        TKCommonDialog dialog = new TKCommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen style with no system title bar.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    public void setListener(TKCommonDialog.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_tk_common;
    }

    @Override
    protected void initView(View view) {
        tvTitle = view.findViewById(R.id.tk_tv_title);
        tvContent = view.findViewById(R.id.tk_tv_content);
        tvCancle = view.findViewById(R.id.tk_tv_cancle);
        tvEnsure = view.findViewById(R.id.tk_tv_ensure);
        bindViewClickListener(R.id.tk_tv_cancle);
        bindViewClickListener(R.id.tk_tv_ensure);
        ConstraintLayout layParent = view.findViewById(R.id.cl_parent);
        ConstraintSet set = new ConstraintSet();
        int orientation = getResources().getConfiguration().orientation;
        set.clone(layParent);
        // The content panel takes 40% of the parent width on tablets or in landscape, and 80% on
        // phones in portrait.
        if (Tools.isPad() || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            set.constrainPercentWidth(R.id.cl_content, 0.4f);
        } else {
            set.constrainPercentWidth(R.id.cl_content, 0.8f);
        }
        set.applyTo(layParent);
    }

    @Override
    protected void resolveBundle(Bundle args) {
        title = args.getInt("title",0);
        content = args.getInt("content", 0);
        ensure = args.getInt("ensure", 0);
        cancle = args.getInt("cancle", 0);
        stringContent = args.getString("stringContent","");
    }

    @Override
    protected void initData() {
        // Neither back press nor an outside touch closes the dialog, so the user must press one of
        // the two buttons.
        setCancelable(false);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        // The title is hidden when no title id was given.
        if(title > 0) {
            tvTitle.setText(getString(title));
        } else{
            tvTitle.setVisibility(View.GONE);
        }
        if(content > 0) {
            tvContent.setText(getString(content));
        } if(!TextUtils.isEmpty(stringContent)) {
            tvContent.setText(stringContent);
        }
        // Button labels keep the layout text unless a positive id was supplied.
        if(cancle > 0) {
            tvCancle.setText(getString(cancle));
        }
        if(ensure > 0) {
            tvEnsure.setText(getString(ensure));
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tk_tv_cancle){
            // The listener runs before dismiss; with no listener set, the button only closes the
            // dialog.
            if (listener != null) {
                listener.onCancle();
            }
            dismiss();
        } else if(v.getId() == R.id.tk_tv_ensure){
            if (listener != null) {
                listener.onEnsure();
            }
            dismiss();
        }
    }

    /**
     * onCancle has an empty default, so callers need to implement only onEnsure.
     */
    public interface OnClickListener {
        default void onCancle(){}

        void onEnsure();
    }
}
