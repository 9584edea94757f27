/*
 * Full-screen teacher guide overlay for the one-to-one classroom whose step buttons lead from
 * panel five toward panel two and then hide it. The constructor stores the padding and layout
 * inputs. initView inflates the layout, sizes each step row to the toolbar height, relabels three
 * steps when mLayoutState is 2 or 3, and routes the next buttons to onClick. Each handled click
 * hides the current panel, shows the next one and recomputes the right padding from the title bar
 * of the hosting OneToOneActivity. Step two saves the remember choice, hides the overlay and then
 * notifies the listener.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.Constant;
import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.utils.SharePreferencesHelper;

/**
 * 描述：老师一对一引导类
 */
public class GuideTeacherOneToOne extends RelativeLayout implements View.OnClickListener{

    private TextView next_step_one,next_step_two,next_step_three,next_step_four,next_step_five;
    private TextView tv_step_one,tv_step_two,tv_step_three,tv_step_four,tv_step_five;
    private RelativeLayout rlContent,rlyt_one,rlyt_two,rlyt_three,rlyt_four,rlyt_five;
    /**
     * Starting right padding, used as passed with no offset.
     */
    public int right = 0;
    public LinearLayout llyt_one,llyt_two,llyt_three,llyt_four,llyt_five;
    private LinearLayout llyt_time,llyt_time_content;
    private CheckBox cb_guide_remember;
    /**
     * When true, every recomputed right padding also adds heightStatusBar.
     */
    private Boolean isHaiping = false;
    private int rightNew = 0;
    private int llyt_width = 0;
    /**
     * Never assigned in this class, so every setPadding call here uses a top padding of 0.
     */
    private int topMargin = 0;
    /**
     * Values 2 and 3 select a shorter path: step five leads to panel three and skips panel four,
     * and three step titles are replaced.
     */
    private int mLayoutState = 0;
    private Context context;
    int heightStatusBar;

    /**
     * Context must be a OneToOneActivity, because onClick casts it to read title bar positions;
     * any other Context throws on a step click.
     */
    public GuideTeacherOneToOne(Context context,int right,boolean isHaiping,int llyt_width,int mTopBarHeight,int mLayoutState,int heightStatusBar) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        this.isHaiping = isHaiping;
        this.llyt_width = llyt_width;
        this.mLayoutState = mLayoutState;
        this.heightStatusBar = heightStatusBar;
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initView(context);
    }

    /**
     * May remain null; onClick checks it before calling.
     */
    public OnDissmissListener onDissmissListener;

    public void setOnDissmissListener(OnDissmissListener onDissmissListener){
        this.onDissmissListener = onDissmissListener;
    }

    private void initView(Context context) {
        // Inflates with this as the root, so the layout's views become children of the overlay.
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_teacher_one_to_one,this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        llyt_time = (LinearLayout) view.findViewById(R.id.llyt_time);
        llyt_time_content = (LinearLayout) view.findViewById(R.id.llyt_time_content);
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);
        llyt_one = (LinearLayout) view.findViewById(R.id.llyt_one);
        llyt_two = (LinearLayout) view.findViewById(R.id.llyt_two);
        llyt_three = (LinearLayout) view.findViewById(R.id.llyt_three);
        llyt_four = (LinearLayout) view.findViewById(R.id.llyt_four);
        llyt_five = (LinearLayout) view.findViewById(R.id.llyt_five);

        rlyt_one = (RelativeLayout) view.findViewById(R.id.rlyt_one);
        rlyt_two = (RelativeLayout) view.findViewById(R.id.rlyt_two);
        rlyt_three = (RelativeLayout) view.findViewById(R.id.rlyt_three);
        rlyt_four = (RelativeLayout) view.findViewById(R.id.rlyt_four);
        rlyt_five = (RelativeLayout) view.findViewById(R.id.rlyt_five);

        next_step_one = view.findViewById(R.id.next_step_one);
        next_step_two = view.findViewById(R.id.next_step_two);
        next_step_three = view.findViewById(R.id.next_step_three);
        next_step_four = view.findViewById(R.id.next_step_four);
        next_step_five = view.findViewById(R.id.next_step_five);

        tv_step_one = view.findViewById(R.id.tv_step_one);
        tv_step_two = view.findViewById(R.id.tv_step_two);
        tv_step_three = view.findViewById(R.id.tv_step_three);
        tv_step_four = view.findViewById(R.id.tv_step_four);
        tv_step_five = view.findViewById(R.id.tv_step_five);
        cb_guide_remember = view.findViewById(R.id.cb_guide_remember);
        next_step_one.setOnClickListener(this);
        next_step_two.setOnClickListener(this);
        next_step_three.setOnClickListener(this);
        next_step_four.setOnClickListener(this);
        next_step_five.setOnClickListener(this);

        // Forces each step row to the toolbar height; the casts need every rlyt parent to be a
        // LinearLayout.
        int toolBarHeight = Constant.toolBarHeight;
        android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams)rlyt_one.getLayoutParams();
        linearParams.height = toolBarHeight;
        rlyt_one.setLayoutParams(linearParams);

        linearParams = (android.widget.LinearLayout.LayoutParams)rlyt_two.getLayoutParams();
        linearParams.height = toolBarHeight;
        rlyt_two.setLayoutParams(linearParams);

        linearParams = (android.widget.LinearLayout.LayoutParams)rlyt_three.getLayoutParams();
        linearParams.height = toolBarHeight;
        rlyt_three.setLayoutParams(linearParams);

        linearParams = (android.widget.LinearLayout.LayoutParams)rlyt_four.getLayoutParams();
        linearParams.height = toolBarHeight;
        rlyt_four.setLayoutParams(linearParams);

        linearParams = (android.widget.LinearLayout.LayoutParams)rlyt_five.getLayoutParams();
        linearParams.height = toolBarHeight;
        rlyt_five.setLayoutParams(linearParams);


        // For layouts 2 and 3, the titles of panels five, three and two get the strings of the
        // shorter sequence; panel four is skipped on that path, so its title is left unchanged.
        if (mLayoutState == 2 || mLayoutState == 3) {
            tv_step_five.setText(getContext().getString(R.string.room_function_title_1_3));
            tv_step_three.setText(getContext().getString(R.string.room_function_title_2_3));
            tv_step_two.setText(getContext().getString(R.string.room_function_title_3_3));
        }
        // Right keeps the constructor value until a step click replaces it.
        rlContent.setPadding(0,topMargin,right,0);
    }

    @Override
    public void onClick(View view) {
        // Order: five goes to three when mLayoutState is 2 or 3, otherwise to four; four goes to
        // three; three goes to two; two saves and dismisses.
        int id = view.getId();
        if (id == R.id.next_step_two) {
            // Saved under this guide's own key; the overlay is hidden before the listener is
            // called, the reverse of the one-to-many guide's order.
            SharePreferencesHelper.put(getContext(),"isNewGuide",cb_guide_remember.isChecked());
            setVisibility(View.GONE);
            if (onDissmissListener != null) {
                onDissmissListener.onDismissClick();
            }
        } else if (id == R.id.next_step_three) {
            llyt_three.setVisibility(View.GONE);
            llyt_two.setVisibility(View.VISIBLE);
            if (isHaiping) {
                // Right padding is the width of re_top_right minus txt_class_begin's right edge in
                // its parent's coordinates, plus heightStatusBar when isHaiping, with no 10
                // offset. Example: a width of 400 and a right edge of 320 give 80, or 140 with
                // heightStatusBar 60.
                rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.txt_class_begin.getRight() + heightStatusBar;
            } else {
                rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.txt_class_begin.getRight();
            }
            rlContent.setPadding(0, topMargin, rightNew, 0);
        } else if (id == R.id.next_step_four) {
            llyt_four.setVisibility(View.GONE);
            llyt_three.setVisibility(View.VISIBLE);
            if (isHaiping) {
                // Anchors panel three on cb_tool_case; the step-five branch for layouts 2 and 3
                // repeats the same computation.
                rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.cb_tool_case.getRight() + heightStatusBar;
            } else {
                rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.cb_tool_case.getRight();
            }

            rlContent.setPadding(0, topMargin, rightNew, 0);
        } else if (id == R.id.next_step_five) {
            llyt_five.setVisibility(View.GONE);
            // Layouts 2 and 3 go straight to panel three.
            if (mLayoutState == 2 || mLayoutState == 3) {
                llyt_three.setVisibility(View.VISIBLE);
                if (isHaiping) {
                    rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.cb_tool_case.getRight() + heightStatusBar;
                } else {
                    rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.cb_tool_case.getRight();
                }
                rlContent.setPadding(0, topMargin, rightNew, 0);
            } else {
                llyt_four.setVisibility(View.VISIBLE);
                if (isHaiping) {
                    // Panel four is anchored on cb_file_person_media_list.
                    rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.cb_file_person_media_list.getRight() + heightStatusBar;
                } else {
                    rightNew = ((OneToOneActivity) context).titleBarView.re_top_right.getRight() - ((OneToOneActivity) context).titleBarView.re_top_right.getLeft() - ((OneToOneActivity) context).titleBarView.cb_file_person_media_list.getRight();
                }
                rlContent.setPadding(0, topMargin, rightNew, 0);
            }
        }
    }

    /**
     * Callback fired after the overlay has been hidden on the final step.
     */
    public interface OnDissmissListener{
        public void onDismissClick();
    }
}
