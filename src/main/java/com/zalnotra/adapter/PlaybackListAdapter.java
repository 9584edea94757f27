/*
 * Lists recordings for playback, and each row's icon and title color follow the entry's play
 * state: 1, 2 or any other value. Tapping a row sets it to state 1 and every other entry to 3,
 * then calls the subclass's itemClick. Tapping a row that is already in state 1 does nothing. The
 * adapter changes these states without notifying itself, so rows redraw only when something else
 * refreshes them.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.PlayBackListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackListAdapter extends RecyclerView.Adapter<PlaybackListAdapter.MyRecyclerHolder> {
    /**
     * Holds only the most recently inflated row.
     */
    private View view;
    public List<PlayBackListBean.RecordlistBean> userList = new ArrayList<>();
    public Context context;

    /**
     * Keeps the caller's list object, so state changes made here are visible through the caller's
     * reference.
     */
    public PlaybackListAdapter(Context context, ArrayList<PlayBackListBean.RecordlistBean> userList) {
        this.context = context;
        this.userList = userList;
    }

    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.play_back_list_adapter, parent, false);
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, int position) {
        // States 1 and 2 both give a blue title but use different pause icons. Any other state
        // shows the play icon with a white title.
        if (userList.get(position).getPlayState() == 1) {
            holder.live_adapter_iv.setImageResource(R.drawable.tk_live_pause);
            holder.live_adapter_name.setTextColor(context.getResources().getColor(R.color.color_306fff));
        } else if (userList.get(position).getPlayState() == 2) {
            holder.live_adapter_iv.setImageResource(R.drawable.tk_play_back_pause);
            holder.live_adapter_name.setTextColor(context.getResources().getColor(R.color.color_306fff));
        } else {
            holder.live_adapter_iv.setImageResource(R.drawable.tk_live_play);
            holder.live_adapter_name.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.live_adapter_name.setText(userList.get(position).getRecord_title());
        holder.live_adapter_time.setText(userList.get(position).getDuration_text());

        holder.live_adapter_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row already in state 1 ignores further taps, so itemClick is not called again
                // for it.
                if (userList.get(position).getPlayState() == 1) {
                    return;
                }
                // Rewrites every entry. With 3 entries and a tap on position 1, the states become
                // 3, 1, 3, and an entry that was in state 2 also becomes 3.
                for (int i = 0; i < userList.size(); i++) {
                    if (i == position) {
                        userList.get(position).setPlayState(1);
                    } else {
                        userList.get(i).setPlayState(3);
                    }
                }
                itemClick(position);
            }
        });
    }

    /**
     * Called after the states are rewritten, so the subclass sees the new state of every entry.
     */
    protected abstract void itemClick(int position);


    @Override
    public int getItemCount() {
        return userList.size();
    }


    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        ConstraintLayout live_adapter_cl;
        ImageView live_adapter_iv;
        TextView live_adapter_name;
        TextView live_adapter_time;

        public MyRecyclerHolder(@NonNull View itemView) {
            super(itemView);
            live_adapter_cl = itemView.findViewById(R.id.live_adapter_cl);
            live_adapter_iv = itemView.findViewById(R.id.live_adapter_iv);
            live_adapter_name = itemView.findViewById(R.id.live_adapter_name);
            live_adapter_time = itemView.findViewById(R.id.live_adapter_time);
        }
    }
}
