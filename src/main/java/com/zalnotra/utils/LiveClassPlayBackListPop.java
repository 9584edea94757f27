/*
 * Shows a room's playback recordings as a list in a popup anchored to the bottom right of a parent
 * view. Subclasses decide what a tapped row does through playVideoItem and what dismissal does
 * through closePop. The constructor inflates the layout and keeps the data and the available size;
 * ShowPlayBackListPop sizes and shows the popup, then fills the title, the list or the empty text
 * from the PlayBackListBean given at construction.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.adapter.PlaybackListAdapter;
import com.zalnotra.entity.PlayBackListBean;

public abstract class LiveClassPlayBackListPop extends PopupWindow {
    private Context mContext;
    private View view;
    private RecyclerView playback_list_rv;
    private TextView playback_list_tv, playback_list_title;
    private LinearLayoutManager linearLayoutManager;
    private PlaybackListAdapter playbackListAdapter;

    /**
     * Full available width and height; ShowPlayBackListPop derives the popup's size from them.
     */
    private int width, height;
    private PlayBackListBean playBackListBean;

    public LiveClassPlayBackListPop(Context context, PlayBackListBean playBackListBean, int width, int height) {
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.live_class_playback_list_pop, null);
        setContentView(view);
        this.width = width;
        this.height = height;
        this.playBackListBean = playBackListBean;

        playback_list_title = (TextView) view.findViewById(R.id.playback_list_title);
        playback_list_rv = (RecyclerView) view.findViewById(R.id.playback_list_rv);
        playback_list_tv = (TextView) view.findViewById(R.id.playback_list_tv);
    }

    //显示回放列表弹窗
    public void ShowPlayBackListPop(View parent) {
        setOutsideTouchable(true);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int bottom_navigation_height = parent.getHeight();
        // The popup fills the height left above the parent view; a height of 1080 with a 120-pixel
        // parent gives 960.
        int tk_height = height - bottom_navigation_height;
        // Integer division happens first, so a width of 1000 gives 142 * 3 = 426, slightly under
        // three sevenths.
        setWidth(width / 7 * 3);
        setHeight(tk_height);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        setAnimationStyle(R.style.three_popup_animation);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, including the one from closePlayBackListPop, reaches the
                // subclass through closePop.
                closePop();
            }
        });
        // Runs on each show, so the title count and adapter are rebuilt from the same bean every
        // time the popup opens.
        initData();
    }

    private void initData() {
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(mContext);
        }
        // A null bean or null record list shows a zero count and the empty-text view in place of
        // the list.
        if (playBackListBean == null || playBackListBean.getRecordlist() == null) {
            playback_list_title.setText(mContext.getResources().getString(R.string.play_back_list) + "（0）");
            playback_list_rv.setVisibility(View.GONE);
            playback_list_tv.setVisibility(View.VISIBLE);
        } else {
            playback_list_title.setText(mContext.getResources().getString(R.string.play_back_list) + "（" + playBackListBean.getRecordlist().size() + "）");
            if (playBackListBean.getRecordlist().size() == 0) {
                playback_list_rv.setVisibility(View.GONE);
                playback_list_tv.setVisibility(View.VISIBLE);
            } else {
                playback_list_rv.setVisibility(View.VISIBLE);
                playback_list_tv.setVisibility(View.GONE);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                playback_list_rv.setLayoutManager(linearLayoutManager);
                playbackListAdapter = new PlaybackListAdapter(mContext, playBackListBean.getRecordlist()) {
                    @Override
                    protected void itemClick(int position) {
                        playVideoItem(position);
                        // Rebinds every row after the subclass has handled the tap.
                        playbackListAdapter.notifyDataSetChanged();
                    }
                };
                playback_list_rv.setAdapter(playbackListAdapter);
            }
        }
    }

    protected abstract void closePop();

    protected abstract void playVideoItem(int position);

    /**
     * Dismisses only when showing, so calling it on a hidden popup does nothing and closePop is
     * not reached.
     */
    public void closePlayBackListPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
