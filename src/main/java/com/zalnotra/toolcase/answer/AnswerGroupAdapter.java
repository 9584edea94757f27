/*
 * Feeds an ExpandableListView in which each group name in groups owns the answer list at the same
 * index in answerDetailsBeans. A group row shows its name, an expand arrow and the share of
 * correct answers as a percentage with two decimals. A child row shows a nickname, the answer with
 * commas removed and a time, styled by whether the answer equals rightOptionString. Rows reuse
 * recycled views through holders kept in the view tag. answerDetailsBeans must have an entry for
 * every group index, because the child count is read from it directly.
 */
package com.zalnotra.toolcase.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.AnswerDetailsBean;
import com.zalnotra.R;

import java.util.List;

public class AnswerGroupAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> groups;
    private List<List<AnswerDetailsBean>> answerDetailsBeans;
    private String rightOptionString;

    public AnswerGroupAdapter(Context mContext, List<String> groups, List<List<AnswerDetailsBean>> answerDetailsBeans) {
        this.mContext = mContext;
        this.groups = groups;
        this.answerDetailsBeans = answerDetailsBeans;
    }

    /**
     * Call this before rows are bound. Answers are compared after their commas are removed, so
     * "A,C" becomes "AC" and matches only "AC". If this is never set, equals with null is false
     * and every row gets the error style.
     */
    public void setRightOptionString(String rightOptionString) {
        this.rightOptionString = rightOptionString;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return answerDetailsBeans.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return answerDetailsBeans.get(i).get(i1);
    }

    /**
     * Ids are plain positions, so a group's id and its children's ids change if the lists are
     * reordered.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed; otherwise the holder stored
        // in its tag is reused.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.tk_item_answer_details_group,null,false);
            holder = new GroupViewHolder();
            holder.amswer_item_group_ic = view.findViewById(R.id.amswer_item_group_ic);
            holder.amswer_item_group_name = view.findViewById(R.id.amswer_item_group_name);
            holder.amswer_item_group_correct = view.findViewById(R.id.amswer_item_group_correct);
            view.setTag(holder);
        }else {
            holder = (GroupViewHolder) view.getTag();
        }

        // Example: 3 correct out of 4 gives 300 / 4 = 75.0, shown as "75.00%". An empty group
        // shows "0.00%", and no division takes place.
        int corrent = 0;
        double co = 0;
        if (answerDetailsBeans.size() > 0) {
            for (AnswerDetailsBean bean : answerDetailsBeans.get(i)) {
                if (bean.isCorrect()) {
                    corrent++;
                }
            }
            co = answerDetailsBeans.get(i).size() > 0 ? (double) (corrent * 100) / answerDetailsBeans.get(i).size() : 0;
        }
        holder.amswer_item_group_correct.setText(String.format("%.2f", co) + "%");
        holder.amswer_item_group_name.setText(groups.get(i));
        // b is the expanded flag; it chooses the down arrow for an expanded group and the right
        // arrow otherwise.
        holder.amswer_item_group_ic.setImageResource(b ? R.drawable.tk_amswer_group_down : R.drawable.tk_amswer_group_ic_right);

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // Child rows are recycled the same way as group rows.
        ChileViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.tk_item_answer_details,null,false);
            holder = new ChileViewHolder();
            holder.rlRoot = view.findViewById(R.id.rl_root);
            holder.amswer_item_details_name = view.findViewById(R.id.amswer_item_details_name);
            holder.amswer_item_details_answers = view.findViewById(R.id.amswer_item_details_answers);
            holder.amswer_item_details_time = view.findViewById(R.id.amswer_item_details_time);
            view.setTag(holder);
        }else {
            holder = (ChileViewHolder) view.getTag();
        }
        holder.amswer_item_details_name.setText(answerDetailsBeans.get(i).get(i1).getNickname());
        String replace = answerDetailsBeans.get(i).get(i1).getAnswer().replace(",", "");
        holder.amswer_item_details_answers.setText(replace);
        // A match gets the normal text color and background; any other answer, including an empty
        // one, gets the error color and background.
        if (replace.equals(rightOptionString)) {
            holder.amswer_item_details_answers.setTextColor(mContext.getColor(R.color.color_4a4b4e));
            holder.rlRoot.setBackground(mContext.getDrawable(R.drawable.tk_answer_item_details_bg));
        } else {
            holder.amswer_item_details_answers.setTextColor(mContext.getColor(R.color.color_ffeb4e3d));
            holder.rlRoot.setBackground(mContext.getDrawable(R.drawable.tk_answer_item_details_error_bg));
        }
        holder.amswer_item_details_time.setText(answerDetailsBeans.get(i).get(i1).getTime());
        return view;
    }

    /**
     * Child rows cannot be selected, so tapping one triggers no child click.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    class GroupViewHolder {
        ImageView amswer_item_group_ic;
        TextView amswer_item_group_name;
        TextView amswer_item_group_correct;
    }

    class ChileViewHolder {
        RelativeLayout rlRoot;
        TextView amswer_item_details_name;
        TextView amswer_item_details_answers;
        TextView amswer_item_details_time;
    }

}
