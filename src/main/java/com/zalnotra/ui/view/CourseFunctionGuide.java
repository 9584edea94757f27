/*
 * Shows a full-screen, two-step hint overlay over the course area, with its content pushed down by
 * the top offset the caller passes in. Students, auditors and patrol or parent users start at the
 * second step, with their own texts and icon. Other roles start at step one and reach step two
 * through the next button. The OK button tells the dismiss listener, saves the skip checkbox state
 * under the "courseFunctionGuide" preference key and hides the overlay.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.SharePreferencesHelper;
import com.zalnotra.utils.TKUserUtil;

public class CourseFunctionGuide extends RelativeLayout implements View.OnClickListener {
    private TextView tvOk,tvNext,tk_tv;
    private onDismisslistener onDismisslistener;
    private int paddintTop;
    private LinearLayout llGuide1,llGuide2;
    private ImageView ivSearch,icon1,icon2,ivadd;
    private CheckBox cbJump;
    public CourseFunctionGuide(Context context, int paddintTop) {
        super(context, null,0);
        this.paddintTop = paddintTop;
        // -1 is MATCH_PARENT, so the overlay covers its whole parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_course_function_guide, this);
        ScreenScale.scaleView(view,"courseFunctionGuide");
        tvOk = view.findViewById(R.id.tk_tv_ok);
        RelativeLayout layout1 = view.findViewById(R.id.tk_rl_content);
        tvNext = view.findViewById(R.id.tk_tv_next);
        tk_tv = view.findViewById(R.id.tk_tv);
        llGuide1 = view.findViewById(R.id.ll_guide1);
        llGuide2 = view.findViewById(R.id.ll_guide2);
        ivSearch = view.findViewById(R.id.tk_iv_course_search);
        ivadd = view.findViewById(R.id.tk_iv_course_add);
        TextView tvGuide1 = view.findViewById(R.id.tk_tv_1);
        TextView tvGuide2Or3 = view.findViewById(R.id.tk_tv_2);
        icon1 = view.findViewById(R.id.tk_iv_icon1);
        icon2 = view.findViewById(R.id.tk_iv_icon2);
        cbJump = view.findViewById(R.id.tk_cb_jump);
        tvOk.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // These roles see step two from the start; the add icon takes the search drawable and both
        // texts are replaced, changes the next button never makes.
        if(TKUserUtil.mySelf_isStudent()||TKUserUtil.mySelf_isAuditors()||TKUserUtil.mySelf_isPatrolAndParent()){
            llGuide1.setVisibility(GONE);
            ivSearch.setVisibility(GONE);
            icon1.setVisibility(GONE);
            icon2.setVisibility(VISIBLE);
            llGuide2.setVisibility(VISIBLE);
            ivadd.setVisibility(VISIBLE);
            ivadd.setImageResource(R.drawable.tk_iv_course_search);
            tvGuide1.setText(R.string.tk_course_function_guide_0);
            tvGuide2Or3.setText(R.string.tk_course_function_guide_2);
        }
        // Only the content block is shifted by the caller's top offset; the overlay itself still
        // fills the parent.
        layout1.setPadding(0,paddintTop,0,0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==R.id.tk_tv_ok){
            if(null!=onDismisslistener){
                onDismisslistener.onDismiss();
            }
            // The checkbox value is stored whether or not a listener is set, so the preference is
            // written on every OK tap.
            SharePreferencesHelper.put(getContext(),"courseFunctionGuide",cbJump.isChecked());
            setVisibility(GONE);
        }else if(id ==R.id.tk_tv_next){
            // Same visibility swap as the role branch at setup, but the texts and the add icon
            // image stay as inflated.
            llGuide1.setVisibility(GONE);
            ivSearch.setVisibility(GONE);
            icon1.setVisibility(GONE);
            icon2.setVisibility(VISIBLE);
            llGuide2.setVisibility(VISIBLE);
            ivadd.setVisibility(VISIBLE);
        }
    }




    public void setOnDismisslistener(CourseFunctionGuide.onDismisslistener onDismisslistener) {
        this.onDismisslistener = onDismisslistener;
    }

    public interface onDismisslistener {
        void onDismiss();
    }
}
