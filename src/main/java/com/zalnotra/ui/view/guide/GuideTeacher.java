/*
 * Full-screen teacher guide overlay for the one-to-many classroom that walks through a chain of
 * tip panels and then hides itself. The constructor fixes the starting right and top padding of
 * the content area. initView inflates the layout, sizes each step row to the toolbar height and
 * routes the five next buttons to onClick. Each click hides the current panel, shows the next one
 * and recomputes the right padding from the live title bar of the hosting OneToManyActivity, so
 * the tip lines up with one control. The last step saves the remember choice, notifies the dismiss
 * listener and hides the overlay.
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
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.utils.SharePreferencesHelper;

/**
 * 描述：老师引导类
 */
public class GuideTeacher extends RelativeLayout implements View.OnClickListener{

    /**
     * Starting right padding of the content area; the constructor stores the passed value minus
     * 10.
     */
    public int right = 0;
    /**
     * Its checked state is written to shared preferences when the final step is clicked.
     */
    private CheckBox cb_guide_remember;
    private TextView next_step_one,next_step_two,next_step_three,next_step_four,next_step_five;
    private boolean isOneToMany = false;
    /**
     * When true, every recomputed right padding also adds heightStatusBar.
     */
    private Boolean isHaiping = false;
    /**
     * Right padding recomputed on each step click; it replaces the value taken from right.
     */
    private int rightNew = 0;
    /**
     * Top padding of the content area, set to llyt_height plus 10; no step click changes it.
     */
    private int topMargin = 0;
    private RelativeLayout rlContent,rlyt_one,rlyt_two,rlyt_three,rlyt_four,rlyt_five;
    /**
     * Picks the branch after step one: true goes to panel three first, false goes straight to
     * panel two.
     */
    private boolean isShowCourse;
    public LinearLayout llyt_one,llyt_two,llyt_three,llyt_four,llyt_five;
    private Context context;
    /**
     * Added to the recomputed right padding only when isHaiping is true.
     */
    int heightStatusBar;

    /**
     * Expects context to be a OneToManyActivity, because onClick casts it to read title bar
     * positions; any other Context throws ClassCastException on the first step click. The overlay
     * is given MATCH_PARENT params before inflation so it covers its parent.
     */
    public GuideTeacher(Context context,int right,boolean isHaiping,int heightStatusBar,int llyt_height,boolean isShowCourse) {
        super(context, null, 0);
        this.right = right - 10;
        this.context = context;
        this.isHaiping = isHaiping;
        this.heightStatusBar = heightStatusBar;
        this.topMargin = llyt_height + 10;
        this.isShowCourse = isShowCourse;
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initView(context);
    }

    /**
     * Optional; it may stay null because onClick checks it before calling.
     */
    public OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }

    private void initView(Context context) {
        // Inflates with this as the root, so the layout's views become children of the overlay
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_teacher,this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        rlContent = view.findViewById(R.id.tk_rl_content);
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
        cb_guide_remember = view.findViewById(R.id.cb_guide_remember);
        next_step_one.setOnClickListener(this);
        next_step_two.setOnClickListener(this);
        next_step_three.setOnClickListener(this);
        next_step_four.setOnClickListener(this);
        next_step_five.setOnClickListener(this);

        // Each step row is forced to the shared toolbar height. The casts require every rlyt view
        // to sit in a LinearLayout, or getLayoutParams returns another type and the cast throws.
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

        // Starting padding for the first panel; later steps replace only the right value and keep
        // topMargin.
        rlContent.setPadding(0,topMargin,right,0);
    }

    @Override
    public void onClick(View view) {
        // Step order: one goes to three and then two when isShowCourse is set, otherwise straight
        // to two; two goes to five for room type 0, otherwise to four and then five; five
        // dismisses.
        int id = view.getId();
        if (id == R.id.next_step_one) {
            if (isShowCourse) {
                llyt_one.setVisibility(View.GONE);
                llyt_three.setVisibility(View.VISIBLE);
                if (isHaiping) {
                    // Right padding is the width of re_top_right minus the target view's right
                    // edge (getRight, in its parent's coordinates), minus 10, plus heightStatusBar
                    // when isHaiping. Example: re_top_right spanning 600 to 1000 gives a width of
                    // 400; with cb_file_person_media_list.getRight() of 250 this is 400 - 250 - 10
                    // = 140, or 200 with heightStatusBar 60. Positions are read at click time;
                    // before the title bar is laid out, getRight and getLeft return 0.
                    rightNew = ((OneToManyActivity)context).titleBarView.re_top_right.getRight() - ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_file_person_media_list.getRight() + heightStatusBar - 10;
                }else {
                    rightNew =  ((OneToManyActivity)context).titleBarView.re_top_right.getRight()- ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_file_person_media_list.getRight() - 10;
                }
                rlContent.setPadding(0,topMargin,rightNew,0);
            }else {
                llyt_one.setVisibility(View.GONE);
                llyt_two.setVisibility(View.VISIBLE);
                if (isHaiping) {
                    // Same formula, anchored on cb_tool_case because panel two is shown next.
                    rightNew = ((OneToManyActivity)context).titleBarView.re_top_right.getRight() - ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_tool_case.getRight() + heightStatusBar - 10;
                }else {
                    rightNew =  ((OneToManyActivity)context).titleBarView.re_top_right.getRight()- ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_tool_case.getRight() - 10;
                }
                rlContent.setPadding(0,topMargin,rightNew,0);
            }
        }else if (id == R.id.next_step_three) {
            llyt_three.setVisibility(View.GONE);
            llyt_two.setVisibility(View.VISIBLE);
            if (isHaiping) {
                // Panel two is anchored on cb_tool_case whether it is reached from step one or
                // step three.
                rightNew = ((OneToManyActivity)context).titleBarView.re_top_right.getRight() - ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_tool_case.getRight() + heightStatusBar - 10;
            }else {
                rightNew =  ((OneToManyActivity)context).titleBarView.re_top_right.getRight()- ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_tool_case.getRight() - 10;
            }
            rlContent.setPadding(0,topMargin,rightNew,0);
        }else if (id == R.id.next_step_two) {
            // Room type 0 skips panel four and its cb_control anchor and goes straight to panel
            // five at txt_class_begin.
            if (RoomInfo.getInstance().getRoomType() == 0) {
                llyt_two.setVisibility(View.GONE);
                llyt_five.setVisibility(View.VISIBLE);
                if (isHaiping) {
                    rightNew = ((OneToManyActivity)context).titleBarView.re_top_right.getRight() - ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.txt_class_begin.getRight() + heightStatusBar - 10;
                }else {
                    rightNew =  ((OneToManyActivity)context).titleBarView.re_top_right.getRight()- ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.txt_class_begin.getRight() - 10;
                }
                rlContent.setPadding(0,topMargin,rightNew,0);
            }else {
                llyt_two.setVisibility(View.GONE);
                llyt_four.setVisibility(View.VISIBLE);
                if (isHaiping) {
                    // Anchors panel four on cb_control with the same width-minus-right-edge
                    // formula.
                    rightNew = ((OneToManyActivity)context).titleBarView.re_top_right.getRight() - ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_control.getRight() + heightStatusBar - 10;
                }else {
                    rightNew =  ((OneToManyActivity)context).titleBarView.re_top_right.getRight()- ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.cb_control.getRight() - 10;
                }
                rlContent.setPadding(0,topMargin,rightNew,0);
            }
        }else if (id == R.id.next_step_four) {
            llyt_four.setVisibility(View.GONE);
            llyt_five.setVisibility(View.VISIBLE);
            if (isHaiping) {
                rightNew = ((OneToManyActivity)context).titleBarView.re_top_right.getRight() - ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.txt_class_begin.getRight() + heightStatusBar - 10;
            }else {
                rightNew =  ((OneToManyActivity)context).titleBarView.re_top_right.getRight()- ((OneToManyActivity)context).titleBarView.re_top_right.getLeft() - ((OneToManyActivity)context).titleBarView.txt_class_begin.getRight() - 10;
            }
            rlContent.setPadding(0,topMargin,rightNew,0);
        }else if (id == R.id.next_step_five) {
            // Saved under this guide's own key, which differs from the one-to-one guide's key.
            SharePreferencesHelper.put(getContext(),"isNewGuideManyTeacher",cb_guide_remember.isChecked());
            // The listener runs before the overlay hides; the overlay is only made GONE and stays
            // attached to its parent.
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
            setVisibility(View.GONE);
        }
    }

    /**
     * Callback fired when the final step is clicked, before the overlay is hidden.
     */
    public interface OnDismissListener{
        public void onDismiss();
    }
}
