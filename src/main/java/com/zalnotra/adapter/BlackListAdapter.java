/*
 * Lists blacklisted room users, showing each user's nickname and device type with a button that
 * removes them from the blacklist. A removal deletes the row from the shared data list and
 * refreshes the list. It then sends a user-property change through TKRoomManager and rewrites the
 * title with the new count.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;
import java.util.List;

public class BlackListAdapter extends BaseRecyclerViewAdapter<RoomUser> {

    private List<RoomUser> mData;
    private TextView studentName;
    private TextView studentEquipment;
    private ImageView studentSpeak;
    private TextView title;
    private Context context;

    public BlackListAdapter(Context context, List data, int layoutRes, TextView title) {
        super(context, data, layoutRes);
        // The same list is also handed to the base adapter, so removals here change what it
        // displays.
        this.mData = data;
        this.title = title;
        this.context = context;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, RoomUser model, int position) {
        studentName = holder.getTextView(R.id.tv_black_student_name);
        studentEquipment = holder.getTextView(R.id.tv_black_student_equipment);
        studentSpeak = holder.getImageView(R.id.iv_black_student_speak);
        studentName.setText(model.getNickName());
        // An empty device type leaves the equipment text as it was.
        if (!StringUtils.isEmpty(model.getDeviceType())) {
            if (model.getDeviceType() instanceof String) {
                String deviceType = model.getDeviceType();
                studentEquipment.setText(deviceType);
            }
        }
        studentSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time selects the entry to remove.
                romoveBlackList(model, position);
            }
        });
    }

    public void romoveBlackList(RoomUser model, int position) {
        mData.remove(position);
        notifyDataSetChanged();
        HashMap<String, Object> attrs = new HashMap<>();
        // Clears the blacklist flag for this peer and includes the nickname with the update.
        attrs.put("inblacklist", false);
        attrs.put("nickname", model.getNickName());
        TKRoomManager.getInstance().changeUserProperty(model.getPeerId(), "__allSuperUsers", attrs);
        // The title shows the remaining count in full-width parentheses; for example, removing one
        // of three users leaves the count at 2.
        title.setText(context.getString(R.string.black_list) + "（" + mData.size() + "）");
    }
}
