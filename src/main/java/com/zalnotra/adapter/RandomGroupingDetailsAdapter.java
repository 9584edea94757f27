/*
 * Shows one row per group entry, with a group label, a member count, the members' nicknames laid
 * out in a flexbox, and two toggle buttons for joining a discussion and for viewing. Each bind
 * runs initVisibility, then initData, then initOnClick. initVisibility scans the whole list for an
 * "unGrouped" entry. If one exists, row 0 is treated as the ungrouped row and the group numbering
 * shifts down by one. The result is kept in a field that the click handlers read later. Clicks are
 * reported through the clickItem callback and also publish or delete room messages through
 * TKRoomManager.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.google.android.flexbox.FlexboxLayout;
import com.zalnotra.R;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.toolcase.groups.UnGroupedPopupWindow;
import com.zalnotra.tools.GetSystenLanguageUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.velmeren.room.TKRoomManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomGroupingDetailsAdapter extends RecyclerView.Adapter<RandomGroupingDetailsAdapter.MyRecyclerHolder> {

    private Context mContent;
    private List<RandomGroupingDetailsBean> list;
    private View view;
    /**
     * Recomputed on every bind. Click handlers read it when the click happens, so it always
     * reflects the most recent bind.
     */
    private boolean isContainUnGrouped = false;

    /**
     * Must be set through setClick before any join or view button is tapped, because both click
     * handlers call it directly.
     */
    private clickItem click = null;

    /**
     * These synchronize controls belong to the hosting screen. The adapter only switches their
     * visibility.
     */
    private CheckBox cb_synchronize_teacher;
    private TextView tv_synchronize_teacher;

    /**
     * Scratch counter rebuilt in initData: the number of entries whose sidelines state is not 1.
     */
    private int showSynchronizeButton = 0;

    public RandomGroupingDetailsAdapter(Context c, List<RandomGroupingDetailsBean> data, CheckBox cb_synchronize_teacher ,TextView tv_synchronize_teacher) {
        this.mContent = c;
        this.list = data;
        this.cb_synchronize_teacher = cb_synchronize_teacher;
        this.tv_synchronize_teacher = tv_synchronize_teacher;
    }

    @Override
    public MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContent).inflate(R.layout.random_grouping_details_adapter, parent, false);
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerHolder holder, int position) {
        // Labels and visibility are set first, then button styling and names, then listeners. The
        // listeners capture this bind's position and the label text.
        initVisibility(holder, position);
        initData(holder, position);
        initOnClick(holder, position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null before the RecyclerView asks for its size.
        return list.size();
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        private final TextView group_name_item;
        private final TextView group_name_item_num;
        private final TextView group_view_item;
        private final TextView group_join_discussion_item;
        private final FlexboxLayout fl_group_student_name_item;
        private final CheckBox cb_random_group_question;

        public MyRecyclerHolder(View itemView) {
            super(itemView);
            group_name_item = itemView.findViewById(R.id.group_name_item);
            group_name_item_num = itemView.findViewById(R.id.group_name_item_num);
            group_view_item = itemView.findViewById(R.id.group_view_item);
            group_join_discussion_item = itemView.findViewById(R.id.group_join_discussion_item);
            fl_group_student_name_item = itemView.findViewById(R.id.fl_group_student_name_item);
            cb_random_group_question = itemView.findViewById(R.id.cb_random_group_question);
        }
    }

    /**
     * Sets the group label, the member count and which controls show, based on whether an
     * ungrouped entry is present and on each entry's isShowButton flag.
     */
    private void initVisibility(MyRecyclerHolder holder, int position) {
        // Reset before the scan, so a true left over from an earlier bind does not survive after
        // the ungrouped entry has been removed.
        isContainUnGrouped = false;
        for (int i = 0; i < list.size(); i++) {
            // Every entry needs a non-null group id, because equals is called on it.
            if (list.get(i).getGroupId().equals("unGrouped")) {
                isContainUnGrouped = true;
            }
        }
        String sysytemLanguage = GetSystenLanguageUtil.getSysytemLanguage(mContent);
        if (isContainUnGrouped) {
            // When the language string is empty, no text is set, so a recycled row keeps whatever
            // label it showed before.
            if (!TextUtils.isEmpty(sysytemLanguage)) {
                // Assumes the ungrouped entry sits at position 0. The remaining rows then use
                // their position directly as the number, so position 2 is labelled with number 2.
                if (position == 0) {
                    holder.group_name_item.setText(mContent.getString(R.string.ungrouped));
                    holder.group_name_item_num.setText("(" + list.get(position).getStudentData().size() + ")");
                } else {
                    // Chinese locales put the number before the group word with no space (position
                    // 3 gives "3" + group). Other locales append it after a space (group + " 3").
                    if (sysytemLanguage.contains("zh-CN") || sysytemLanguage.contains("zh-TW")) {
                        holder.group_name_item.setText(position + mContent.getString(R.string.group));
                        holder.group_name_item_num.setText("(" + list.get(position).getStudentData().size() + ")");
                    } else {
                        holder.group_name_item.setText(mContent.getString(R.string.group) + " " + position);
                        holder.group_name_item_num.setText("(" + list.get(position).getStudentData().size() + ")");
                    }
                }
            }
            // The ungrouped row shows only the question checkbox. Group rows hide that checkbox
            // and show the two buttons only when isShowButton is true.
            if (position == 0) {
                holder.cb_random_group_question.setVisibility(View.VISIBLE);
                holder.group_view_item.setVisibility(View.GONE);
                holder.group_join_discussion_item.setVisibility(View.GONE);
            } else {
                holder.cb_random_group_question.setVisibility(View.GONE);
                if (list.get(position).isShowButton()) {
                    holder.group_view_item.setVisibility(View.VISIBLE);
                    holder.group_join_discussion_item.setVisibility(View.VISIBLE);
                } else {
                    holder.group_view_item.setVisibility(View.GONE);
                    holder.group_join_discussion_item.setVisibility(View.GONE);
                }
            }
        } else {
            if (!TextUtils.isEmpty(sysytemLanguage)) {
                if (sysytemLanguage.contains("zh-CN") || sysytemLanguage.contains("zh-TW")) {
                    // Without an ungrouped row the numbering is 1-based. For position 0 the
                    // expression adds the two ints first (0 + 1) and then joins the result with
                    // the string, giving "1" + group.
                    holder.group_name_item.setText(position + 1 + mContent.getString(R.string.group));
                    holder.group_name_item_num.setText("(" + list.get(position).getStudentData().size() + ")");
                } else {
                    holder.group_name_item.setText(mContent.getString(R.string.group) + " " + (position + 1));
                    holder.group_name_item_num.setText("(" + list.get(position).getStudentData().size() + ")");
                }
            }
            if (list.get(position).isShowButton()) {
                holder.group_view_item.setVisibility(View.VISIBLE);
                holder.group_join_discussion_item.setVisibility(View.VISIBLE);
            } else {
                holder.group_view_item.setVisibility(View.GONE);
                holder.group_join_discussion_item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Styles the join and view buttons from the entry's states, refreshes the synchronize
     * controls, and rebuilds the nickname views.
     */
    private void initData(MyRecyclerHolder holder, int position) {
        // The holder is recycled, so nicknames added for an earlier entry must be cleared before
        // new ones are added.
        holder.fl_group_student_name_item.removeAllViews();
        // State 0 means not participating and shows the join style. Any other value shows the exit
        // style.
        if (list.get(position).getParticipateDiscussionState() == 0) {
            holder.group_join_discussion_item.setText(mContent.getString(R.string.join_discussion));
            holder.group_join_discussion_item.setTextColor(mContent.getColor(R.color.color_3997f8));
            holder.group_join_discussion_item.setBackground(mContent.getDrawable(R.drawable.bg_e4f2ff_26));
        } else {
            holder.group_join_discussion_item.setText(mContent.getString(R.string.exit_discussion));
            holder.group_join_discussion_item.setTextColor(mContent.getColor(R.color.white));
            holder.group_join_discussion_item.setBackground(mContent.getDrawable(R.drawable.bg_eb4e3d_26));
        }
        if (list.get(position).getSidelinesState() == 0) {
            holder.group_view_item.setText(mContent.getString(R.string.view));
            holder.group_view_item.setTextColor(mContent.getColor(R.color.color_3997f8));
            holder.group_view_item.setBackground(mContent.getDrawable(R.drawable.bg_e4f2ff_26));
        } else {
            holder.group_view_item.setText(mContent.getString(R.string.exit_view));
            holder.group_view_item.setTextColor(mContent.getColor(R.color.white));
            holder.group_view_item.setBackground(mContent.getDrawable(R.drawable.bg_eb4e3d_26));
        }
    
        // Scans every entry on every bind. For example, with 3 entries of which one has sidelines
        // state 1, the count becomes 2, which is not equal to 3, so both synchronize controls are
        // hidden. They show only while no entry has state 1.
        showSynchronizeButton = list.size();
        for(int i = 0 ; i < list.size();i++){
            if(list.get(i).getSidelinesState() == 1){
                showSynchronizeButton -- ;
            }
        }
        cb_synchronize_teacher.setVisibility(showSynchronizeButton == list.size() ? View.VISIBLE : View.GONE);
        tv_synchronize_teacher.setVisibility(showSynchronizeButton == list.size() ? View.VISIBLE : View.GONE);
        
        // Each nickname goes into its own vertical LinearLayout. Only the 15dp left margin is
        // converted with dp2px; the padding and the top and bottom margins are raw pixels.
        for (int i = 0; i < list.get(position).getStudentData().size(); i++) {
            TextView textView = new TextView(mContent);
            textView.setPadding(10, 10, 10, 10);
            textView.setText(list.get(position).getStudentData().get(i).getNickName());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(KeyBoardUtil.dp2px(mContent, 15f), 10, 0, 10);
            textView.setLayoutParams(layoutParams);
            LinearLayout linearLayout = new LinearLayout(mContent);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(textView);
            holder.fl_group_student_name_item.addView(linearLayout);
        }
    }

    private void initOnClick(MyRecyclerHolder holder, int position) {
        // A new listener, with its own lazily created popup, is attached on every bind. Checking
        // the box shows the popup anchored to the checkbox.
        holder.cb_random_group_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private UnGroupedPopupWindow unGroupedPopupWindow;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (unGroupedPopupWindow == null) {
                        unGroupedPopupWindow = new UnGroupedPopupWindow(mContent) {
                            @Override
                            public void dismissListener() {
                                // Unchecking fires onCheckedChanged again with false, which then
                                // calls closePop on this same popup.
                                holder.cb_random_group_question.setChecked(false);
                            }
                        };
                    }
                    unGroupedPopupWindow.showUnGroupedPopupWindow(holder.cb_random_group_question);
                } else {
                    if (unGroupedPopupWindow != null) {
                        unGroupedPopupWindow.closePop();
                    }
                }
            }
        });

        holder.group_join_discussion_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter never changes the entry's state itself. The button's label flips
                // only after the state changes elsewhere and the row is rebound.
                int participateDiscussionState = list.get(position).getParticipateDiscussionState();
                String groupId = list.get(position).getGroupId();
                JSONObject object = new JSONObject();
                // If put throws, the exception is printed and the message still goes out with
                // whatever fields were added.
                try {
                    object.put("type", "discussion");
                    object.put("groupid", groupId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (participateDiscussionState == 0) {
                    // Type 0 marks the discussion button, and true means joining. The fourth
                    // argument is the group number, matching the label numbering: position itself
                    // when an ungrouped row exists, otherwise position + 1.
                    click.operationItem(position, 0, true, isContainUnGrouped ? position : position + 1, holder.group_name_item.getText().toString());
                    // Joining publishes a DiscussionOrView message to everyone carrying the group
                    // id. Leaving deletes that same message rather than publishing a new one.
                    TKRoomManager.getInstance().pubMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), true, "ClassBegin", null);
                } else {
                    click.operationItem(position, 0, false, isContainUnGrouped ? position : position + 1, holder.group_name_item.getText().toString());
                    TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                }
            }
        });

        holder.group_view_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the join button, but with type 1 and a "view" payload.
                int sidelinesState = list.get(position).getSidelinesState();
                String groupId = list.get(position).getGroupId();
                JSONObject object = new JSONObject();
                try {
                    object.put("type", "view");
                    object.put("groupid", groupId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (sidelinesState == 0) {
                    click.operationItem(position, 1, true, isContainUnGrouped ? position : position + 1, holder.group_name_item.getText().toString());
                    TKRoomManager.getInstance().pubMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), true, "ClassBegin", null);
                    // Starting a view also deletes any SynchronizeTeacherAV message.
                    TKRoomManager.getInstance().delMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(),null);
                } else {
                    click.operationItem(position, 1, false, isContainUnGrouped ? position : position + 1, holder.group_name_item.getText().toString());
                    TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                }
            }
        });
    }

    public void setClick(clickItem click) {
        this.click = click;
    }

    /**
     * type is 0 for discussion and 1 for view. isClick is true when starting and false when
     * exiting. pos is the displayed group number, and groupName is the row's label text.
     */
    public interface clickItem {
        void operationItem(int position, int type, boolean isClick, int pos, String groupName);
    }
}
