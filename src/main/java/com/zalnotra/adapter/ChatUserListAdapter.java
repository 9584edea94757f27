/*
 * Lists chat recipients: an "everyone" entry plus individual room users, each with a check icon
 * when it is the current chat target. Users whose version field is empty or below 15 show a note
 * group, and their name text is not marked selected. setListType switches between plain names and
 * search results, where the matching part of the nickname is colored. Teachers and assistants get
 * a role label, decided by the role codes 0 and 1.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.utils.ChatManager;
import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class ChatUserListAdapter extends BaseRecyclerViewAdapter<RoomUser> {

    /**
     * 2 means the list shows search results highlighted with filterString; any other value shows
     * plain names.
     */
    private int listType;
    private String filterString;

    public ChatUserListAdapter(Context context, List<RoomUser> data, int layoutRes) {
        super(context, data, layoutRes);
    }

    /**
     * Takes effect on the next bind; the list is not refreshed here.
     */
    public void setListType(int listType , String filterString) {
        this.listType = listType;
        this.filterString = filterString;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, RoomUser model, int position) {
        ImageView iv_select = holder.getImageView(R.id.iv_select);
        TextView tvTouser = holder.getTextView(R.id.tv_touser);
        TextView tvUserRole = holder.getTextView(R.id.tv_user_role);
        Group groupNote = (Group) holder.getView(R.id.group_note);
        // The entry whose peer id equals the "to all" id stands for sending to everyone, so it
        // shows a fixed label and no role or note.
        if (TextUtils.equals(RoomPubMsgToIdUtil.getInstance().getToAll(), model.getPeerId())) {
            if (TextUtils.equals(ChatManager.getInstance().getChatUser().getPeerId(), model.getPeerId())) {
                iv_select.setVisibility(View.VISIBLE);
            } else {
                iv_select.setVisibility(View.INVISIBLE);
            }
            tvTouser.setText(mContext.getResources().getString(R.string.tk_all));
            tvTouser.setSelected(true);
            tvUserRole.setVisibility(View.GONE);
            groupNote.setVisibility(View.GONE);
        } else {
            // An empty version string is treated like an old version and never reaches the integer
            // parse.
            if (TextUtils.isEmpty(model.getTkVersion()) || Integer.parseInt(model.getTkVersion()) < 15) {
                iv_select.setVisibility(View.INVISIBLE);
                tvTouser.setSelected(false);
                groupNote.setVisibility(View.VISIBLE);
            } else {
                // Only the user who is the current chat target shows the check icon.
                iv_select.setVisibility(TextUtils.equals(ChatManager.getInstance().getChatUser().getPeerId(), model.getPeerId()) ? View.VISIBLE : View.INVISIBLE);
                tvTouser.setSelected(true);
                groupNote.setVisibility(View.GONE);
            }
            setUserName(tvTouser, model.getNickName());
            if (model.getRole() == 0) {
                tvUserRole.setVisibility(View.VISIBLE);
                tvUserRole.setText(R.string.teacher);
            } else if (1 == model.getRole()) {
                tvUserRole.setVisibility(View.VISIBLE);
                tvUserRole.setText(R.string.assistant);
            } else {
                tvUserRole.setVisibility(View.GONE);
            }
        }
    }

    private void setUserName(TextView tvTouser, String nickname) {
        if (2 == listType) {
            if (nickname.contains(filterString)) {
                // Only the first occurrence is colored; for example, nickname "Alice" with filter
                // "li" gives index 1 and colors characters 1 to 3, "li".
                int index = nickname.indexOf(filterString);
                SpannableStringBuilder style = new SpannableStringBuilder(nickname);
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tk_color_0099ff, null)), index, index + filterString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvTouser.setText(style);
            }
        } else {
            tvTouser.setText(nickname);
        }
    }

}
