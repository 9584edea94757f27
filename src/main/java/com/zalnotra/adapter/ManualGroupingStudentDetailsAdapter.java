/*
 * Binds the manual-grouping cards to a RecyclerView. Each entry is either an add-group button card
 * or a regular group whose students appear as removable chips in a flexbox. initData styles each
 * card from three flags on the entry (add button, checked, pop shown) and then rebuilds the chips.
 * initClick sends taps to the OnClickItem host, and the only thing the adapter does itself is the
 * max-group toast and the confirm dialog. It never changes those flags. The host has to store the
 * new state in the entries and rebind, and it must call setOnClickItem before any tap, because
 * every handler calls the callback without a null check.
 */
package com.zalnotra.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zalnotra.R;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.GroupingNumsUtil;

import java.util.List;

public class ManualGroupingStudentDetailsAdapter extends RecyclerView.Adapter<ManualGroupingStudentDetailsAdapter.MyRecyclerHolder> {
    /**
     * Holds only the row inflated most recently. Each holder keeps its own reference to its view.
     */
    private View view;
    private List<ManualGroupingStudentDetailsBean> list;
    private Context mContent;
    /**
     * Created on the first chip that is built and then reused by every chip in every row, with
     * bounds of 15x15 px set once.
     */
    private Drawable delStudentDrawable;
    /**
     * Receives every card, menu and chip tap. It is dereferenced without a check, so it must be
     * set before the list can be touched.
     */
    private OnClickItem onClickItem;

    public ManualGroupingStudentDetailsAdapter(Context context, List<ManualGroupingStudentDetailsBean> list) {
        this.mContent = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent but with attach set to false, so the parent's layout params
        // apply and RecyclerView still does the attaching itself.
        view = LayoutInflater.from(mContent).inflate(R.layout.manual_grouping_student_details_adapter, parent, false);
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, int position) {
        initData(holder, position);
        initClick(holder, position);
    }

    /**
     * Later steps override earlier ones. For example, an add-button entry first gets its 120x38dp
     * pill background, then the checked branch replaces it with the selected background, and the
     * unchecked branch sets the pill again.
     */
    private void initData(MyRecyclerHolder myRecyclerHolder, int position) {
        /*设置不回收Item*/
        myRecyclerHolder.setIsRecyclable(false);

        // Add-button entries get a fixed pill-shaped card and a shifted label. Any other entry is
        // labeled with its 1-based position, the group string and its member count, so position 2
        // with 3 students reads 3, then the group string, then (3). Such entries must carry a
        // non-null student list.
        if (list.get(position).isAddButton()) {
            // 添加组的卡片
            myRecyclerHolder.manual_details_group_name.setText(mContent.getString(R.string.add_group));
            myRecyclerHolder.manual_details_group_tip.setVisibility(View.GONE);
            myRecyclerHolder.manual_details_group_more.setVisibility(View.GONE);
            myRecyclerHolder.manual_details_group_student.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = myRecyclerHolder.cl_manual_details_group.getLayoutParams();
            params.width = (int) KeyBoardUtil.dp2px(mContent, 120);
            params.height = KeyBoardUtil.dp2px(mContent, 38f);
            myRecyclerHolder.cl_manual_details_group.setLayoutParams(params);
            myRecyclerHolder.cl_manual_details_group.setBackgroundResource(R.drawable.tk_shape_0f8690ae_r25);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) myRecyclerHolder.manual_details_group_name.getLayoutParams();
            layoutParams.setMargins(KeyBoardUtil.dp2px(mContent, 16), KeyBoardUtil.dp2px(mContent, 8), 0, 0);
            myRecyclerHolder.manual_details_group_name.setLayoutParams(layoutParams);
        } else {
            // 普通分组的卡片
            myRecyclerHolder.manual_details_group_name.setText((position + 1) + mContent.getString(R.string.group) + "(" + list.get(position).getList().size() + ")");

            // The tip's visibility is left to the checked block below, which is the only place
            // that can show it.
            myRecyclerHolder.manual_details_group_more.setVisibility(View.VISIBLE);
            myRecyclerHolder.manual_details_group_student.setVisibility(View.VISIBLE);
        }

        // Hiding the overlay view also removes its click target, so a selected card no longer
        // fires addGroup or detailsItemClick from its body.
        if (list.get(position).isCheckGroup()) {
            //分组选中
            myRecyclerHolder.v_manual_details_group.setVisibility(View.GONE);
            myRecyclerHolder.cl_manual_details_group.setBackground(mContent.getDrawable(R.drawable.bg_92c8ff_8));

            // The empty-group tip appears only on a selected card whose student list is null or
            // empty.
            if (list.get(position).getList() == null || list.get(position).getList().size() == 0) {
                myRecyclerHolder.manual_details_group_tip.setVisibility(View.VISIBLE);
            } else {
                myRecyclerHolder.manual_details_group_tip.setVisibility(View.GONE);
            }
        } else {
            myRecyclerHolder.v_manual_details_group.setVisibility(View.VISIBLE);
            myRecyclerHolder.manual_details_group_tip.setVisibility(View.GONE);
            // Unchecked cards restore the overlay, and the background depends on the kind of card:
            // r25 pill for the add button, r8 for a group.
            if (list.get(position).isAddButton()) {
                myRecyclerHolder.cl_manual_details_group.setBackgroundResource(R.drawable.tk_shape_0f8690ae_r25);
            } else {
                myRecyclerHolder.cl_manual_details_group.setBackground(mContent.getDrawable(R.drawable.tk_shape_0f8690ae_r8));
            }
        }

        // The pop menu is built only while the entry asks for it. Delete counts every entry in the
        // list, including an add-button entry if there is one: 3 entries grey out and disable
        // delete, 4 enable it. setCompoundDrawables draws nothing without bounds, so each icon is
        // given its intrinsic minimum size first.
        if (list.get(position).isShowPop()) {
            //popWindow选项显示
            if (list.size() < 4) {
                myRecyclerHolder.tv_manual_details_group_del.setTextColor(mContent.getColor(R.color.tk_4DFFFFFF));
                myRecyclerHolder.tv_manual_details_group_del.setEnabled(false);
                Drawable drawableDel = mContent.getDrawable(R.drawable.tk_group_del_unselect);
                drawableDel.setBounds(0, 0, drawableDel.getMinimumWidth(), drawableDel.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_del.setCompoundDrawables(drawableDel, null, null, null);
            } else {
                myRecyclerHolder.tv_manual_details_group_del.setTextColor(mContent.getColor(R.color.white));
                myRecyclerHolder.tv_manual_details_group_del.setEnabled(true);
                Drawable drawableDel = mContent.getDrawable(R.drawable.tk_group_del);
                drawableDel.setBounds(0, 0, drawableDel.getMinimumWidth(), drawableDel.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_del.setCompoundDrawables(drawableDel, null, null, null);
            }

            // Clear is disabled only when the list exists and is empty. A null student list leaves
            // clear enabled.
            if (list.get(position).getList() != null && list.get(position).getList().size() < 1) {
                myRecyclerHolder.tv_manual_details_group_clear.setTextColor(mContent.getColor(R.color.tk_4DFFFFFF));
                myRecyclerHolder.tv_manual_details_group_clear.setEnabled(false);
                Drawable drawableClean = mContent.getDrawable(R.drawable.tk_group_clear_unselect);
                drawableClean.setBounds(0, 0, drawableClean.getMinimumWidth(), drawableClean.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_clear.setCompoundDrawables(drawableClean, null, null, null);
            } else {
                myRecyclerHolder.tv_manual_details_group_clear.setTextColor(mContent.getColor(R.color.white));
                myRecyclerHolder.tv_manual_details_group_clear.setEnabled(true);
                Drawable drawableClean = mContent.getDrawable(R.drawable.tk_group_clear);
                drawableClean.setBounds(0, 0, drawableClean.getMinimumWidth(), drawableClean.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_clear.setCompoundDrawables(drawableClean, null, null, null);
            }

            myRecyclerHolder.ll_manual_details_group_more_view.setVisibility(View.VISIBLE);
        } else {
            myRecyclerHolder.ll_manual_details_group_more_view.setVisibility(View.GONE);
        }

        // Chips are removed and re-added on every bind so that rebinding never duplicates them.
        if (list == null || list.get(position) == null || list.get(position).getList() == null || list.get(position).getList().size() <= 0) {
            myRecyclerHolder.manual_details_group_student.setVisibility(View.GONE);
        } else {
            myRecyclerHolder.manual_details_group_student.setVisibility(View.VISIBLE);
            myRecyclerHolder.manual_details_group_student.removeAllViews();
            // 动态添加TXtView
            for (int i = 0; i < list.get(position).getList().size(); i++) {
                TextView textView = new TextView(mContent);

                // The padding, the top and bottom margins, and the drawable bounds are raw pixels.
                // Only the left margin and the drawable padding are converted from dp.
                textView.setPadding(14, 13, 14, 13);
                String nickname = list.get(position).getList().get(i).getNickNameDetails();
                textView.setText(nickname);
                textView.setBackgroundResource(R.drawable.tk_shape_0f8690ae_r8);

                textView.setTextColor(mContent.getColor(R.color.color_232325));

                if (delStudentDrawable == null) {
                    delStudentDrawable = mContent.getDrawable(R.drawable.tk_manual_del_student);
                    delStudentDrawable.setBounds(0, 0, 15, 15);
                }
                textView.setCompoundDrawables(null, null, delStudentDrawable, null);
                textView.setCompoundDrawablePadding((int) KeyBoardUtil.dp2px(mContent, 13));

                textView.setTextSize(13);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(KeyBoardUtil.dp2px(mContent, 13), 10, 0, 10);
                textView.setLayoutParams(layoutParams);

                // Each chip is wrapped in its own LinearLayout. The wrapper is the direct flexbox
                // child and the click target, which is what the index lookup below compares
                // against.
                LinearLayout linearLayout = new LinearLayout(mContent);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(textView);

                myRecyclerHolder.manual_details_group_student.addView(linearLayout);

                // 设置学生信息点击事件
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the tapped wrapper's index among the flexbox children. Chips are
                        // added in list order, so this is the student's index within this card,
                        // not the group position.
                        for (int j = 0; j < myRecyclerHolder.manual_details_group_student.getChildCount(); j++) {
                            if (v == myRecyclerHolder.manual_details_group_student.getChildAt(j)) {
                                onClickItem.delGroupStudent(j);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Every listener captures the position it was bound with. After entries are inserted or
     * removed, the host must rebind (for example with notifyDataSetChanged) so taps report the
     * right index.
     */
    private void initClick(MyRecyclerHolder holder, int position) {
        holder.v_manual_details_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is the only tap that can add a group. A regular group reports its
                // position, and both paths then ask the host to close the pop menu.
                if (list.get(position).isAddButton()) {
                    /*分组个数达到最大分组个数时，限制添加分组*/
                    if ((list.size() - 1) >= GroupingNumsUtil.getMaxGroupNums()) {
                        TKToast.showToast(mContent.getApplicationContext(), mContent.getString(R.string.achieve_max_group_tip));
                        return;
                    }
                    onClickItem.addGroup();
                } else {
                    // 分组被点击
                    onClickItem.detailsItemClick(position);
                }

                // 关闭popWindow选项提示(type传false)
                onClickItem.showPop(position, false);
            }
        });
        // A tap on the card outside the overlay and the buttons only asks to close the pop menu.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭选择弹窗(type传false)
                onClickItem.showPop(position, false);
            }
        });
        // Only a selected group can open its menu. The handler requests the opposite of the
        // current flag and relies on the host to store it and rebind.
        holder.manual_details_group_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有选中的分组才能调起popWindow
                if (list.get(position).isCheckGroup()) {
                    //切换选择弹窗的显示状态
                    onClickItem.showPop(position, !list.get(position).isShowPop());
                }
            }
        });
        // The clear request goes first and the close request after it, so the host sees the two
        // requests in that order.
        holder.tv_manual_details_group_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除分组并关闭popWindow选项提示
                onClickItem.clearGroup(position);
                onClickItem.showPop(position, false);
            }
        });
        // The menu is closed before anything else, so it is already gone when the confirm dialog
        // appears.
        holder.tv_manual_details_group_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭popWindow选项提示
                onClickItem.showPop(position, false);

                // A null student list counts as empty, so that group is deleted without
                // confirmation.
                if (list.get(position).getList() != null && list.get(position).getList().size() != 0) {
                    //若组内有人，删除分组前需给出二次提示
                    showExceptionRemind(R.string.del_group, mContent.getString(R.string.del_group_tip), mContent.getString(R.string.cancel), mContent.getString(R.string.del), position, 1);
                } else {
                    //若组内没人，删除分组前不需给出二次提示
                    onClickItem.delGroup(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null from construction on, because its size is read directly.
        return list.size();
    }

    //提示dialog
    private void showExceptionRemind(int title, String tip, String cancel, String ok, int position, int type) {
        // Type 1 is the only type acted on. Any other type just dismisses on either button, and
        // delGroup runs only on confirm.
        Tools.showDialog(mContent, title, tip, cancel, ok, null, new Tools.OnDialogClickListener() {
            @Override
            public void dialog_ok(Dialog dialog) {
                if (1 == type) {
                    onClickItem.delGroup(position);
                }
                dialog.dismiss();
            }

            @Override
            public void dialog_cancle(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    //布局
    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        private final TextView manual_details_group_name;
        private final TextView manual_details_group_tip;
        private final FlexboxLayout manual_details_group_student;
        private final ImageView manual_details_group_more;
        private final ConstraintLayout cl_manual_details_group;
        private final LinearLayout ll_manual_details_group_more_view;
        private final TextView tv_manual_details_group_clear;
        private final TextView tv_manual_details_group_del;
        /**
         * Overlay view that carries the add and select click, toggled visible or gone by the
         * checked state.
         */
        private final View v_manual_details_group;
        private final ConstraintLayout cl_manual_details_group_child;

        /**
         * Looks the views up once per holder. Rows are marked non-recyclable, so each holder
         * serves a single bind.
         */
        public MyRecyclerHolder(@NonNull View itemView) {
            super(itemView);
            manual_details_group_name = itemView.findViewById(R.id.manual_details_group_name);
            manual_details_group_tip = itemView.findViewById(R.id.manual_details_group_tip);
            manual_details_group_student = itemView.findViewById(R.id.manual_details_group_student);
            manual_details_group_more = itemView.findViewById(R.id.manual_details_group_more);
            cl_manual_details_group = itemView.findViewById(R.id.cl_manual_details_group);
            ll_manual_details_group_more_view = itemView.findViewById(R.id.ll_manual_details_group_more_view);
            tv_manual_details_group_clear = itemView.findViewById(R.id.tv_manual_details_group_clear);
            tv_manual_details_group_del = itemView.findViewById(R.id.tv_manual_details_group_del);
            v_manual_details_group = itemView.findViewById(R.id.v_manual_details_group);
            cl_manual_details_group_child = itemView.findViewById(R.id.cl_manual_details_group_child);
        }
    }

    /**
     * delGroupStudent receives a student index within a card. showPop receives the requested
     * state, which the host stores in the entry.
     */
    public interface OnClickItem {
        //分组点击
        void detailsItemClick(int position);

        //点击添加分组
        void addGroup();

        //删除分组
        void delGroup(int position);

        //清除分组
        void clearGroup(int position);

        //删除组内学生
        void delGroupStudent(int position);

        //展示选择弹窗
        void showPop(int position, boolean showPop);
    }

    /**
     * Must be called before the first tap, because no handler checks for a missing listener.
     */
    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }
}
