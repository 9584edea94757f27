/*
 * Lists students for manual grouping; each row shows a nickname and an icon for selected,
 * unselected or not selectable. Tapping a selectable row sends its position and the opposite of
 * its checked flag to the callback set through setManualGroupingStudentAdapterClick. The adapter
 * changes no bean itself, so the icon changes only after the caller updates the list and notifies
 * the adapter. Tapping a row that is not selectable instead finds the student in
 * RoomSession.memberList and may show a toast giving the reason.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class ManualGroupingStudentAdapter extends RecyclerView.Adapter<ManualGroupingStudentAdapter.MyRecyclerHolder> {

    private List<ManualGroupingStudentBean> mList;

    private View view;
    private Context mContent;

    public ManualGroupingStudentAdapter(Context mContent, List<ManualGroupingStudentBean> list) {
        this.mContent = mContent;
        this.mList = list;
    }

    @Override
    public MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContent).inflate(R.layout.manual_grouping_student_adapter, parent, false);
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerHolder holder, int position) {
        holder.tv_manual_grouping_student.setText(mList.get(position).getNickName());
        if (mList.get(position).isChecked()) {
            holder.iv_manual_grouping_student.setImageResource(R.drawable.tk_manual_grouping_selected);
        } else {
            holder.iv_manual_grouping_student.setImageResource(R.drawable.tk_manual_grouping_default);
        }
        // Runs after the selected or default choice, so an entry whose isTag is false always shows
        // the unclickable icon, whatever its checked flag.
        if (!mList.get(position).isTag()) {
            holder.iv_manual_grouping_student.setImageResource(R.drawable.tk_manual_grouping_unclick);
        }
        holder.cl_manual_grouping_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mList.get(position).isTag()) {
                    // Sends the toggled value: a checked row sends false and an unchecked row
                    // sends true. The callback must be set before taps, since it is used without a
                    // null check.
                    manualGroupingStudentAdapterClick.itemClick(position, !mList.get(position).isChecked());
                }else{
                    toastTip(mList.get(position).getPeerId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Set through setManualGroupingStudentAdapterClick and read only in the row click handler.
     */
    private ManualGroupingStudentAdapterClick manualGroupingStudentAdapterClick;

    public void setManualGroupingStudentAdapterClick(ManualGroupingStudentAdapterClick manualGroupingStudentAdapterClick) {
        this.manualGroupingStudentAdapterClick = manualGroupingStudentAdapterClick;
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_manual_grouping_student;
        private final TextView tv_manual_grouping_student;
        private final ConstraintLayout cl_manual_grouping_student;

        public MyRecyclerHolder(View view) {
            super(view);
            iv_manual_grouping_student = view.findViewById(R.id.iv_manual_grouping_student);
            tv_manual_grouping_student = view.findViewById(R.id.tv_manual_grouping_student);
            cl_manual_grouping_student = view.findViewById(R.id.cl_manual_grouping_student);
        }
    }

    public interface ManualGroupingStudentAdapterClick {
        void itemClick(int position, boolean isTrue);
    }

    // explains why a student cannot be put into a group
    private void toastTip(String peerId) {
        RoomUser roomUser ;
        // Scans every member without stopping at the first match, so each member whose peer id
        // matches can show a toast.
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            roomUser = RoomSession.memberList.get(i);
            if(peerId.equals(RoomSession.memberList.get(i).getPeerId())){
                // A missing version, or one that parses below 9, gets the version tip; for example
                // "8" shows it, while "9" moves on to the device check.
                if(roomUser.getTkVersion() == null || Integer.parseInt(roomUser.getTkVersion())< 9){
                    TKToast.showToast(mContent.getApplicationContext(), mContent.getString(R.string.group_version_tip));
                }else{
                    // For newer clients, only a devicetype property equal to "MobileBrowser" shows
                    // the mobile browser tip; any other value or a missing key shows nothing.
                    if(roomUser.getProperties().containsKey("devicetype")){
                        boolean result = roomUser.getProperties().get("devicetype") instanceof String;
                        if("MobileBrowser".equals(roomUser.getProperties().get("devicetype"))) {
                            TKToast.showToast(mContent.getApplicationContext(), mContent.getString(R.string.group_phone_browser_tip));
                        }
                    }
                }
            }
        }
    }
}
