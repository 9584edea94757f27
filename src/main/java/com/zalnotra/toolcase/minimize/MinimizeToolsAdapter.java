/*
 * Binds each minimized-tool icon into a list item and turns raw touches on it into either a tap or
 * a drag, reporting both through AdapterListener. A press records where the finger landed and each
 * move reports a new container offset. The release decides between tap and drag by how far the
 * finger travelled on screen.
 */
package com.zalnotra.toolcase.minimize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class MinimizeToolsAdapter extends BaseRecyclerViewAdapter<MinimizeToolsBean> {

    private AdapterListener listener;
    /**
     * The last computed drag offset, shared by every bound item; a release that counts as a drag
     * reports it again.
     */
    private int offsetX, offsetY;
    /**
     * orgX and orgY hold the press point inside the item, while orgXDown and orgYDown hold the
     * same press on screen for the tap test on release.
     */
    private int orgX, orgY;

    private int orgXDown, orgYDown;


    public MinimizeToolsAdapter(Context mContext, List<MinimizeToolsBean> mDataList) {
        super(mContext, mDataList, R.layout.tk_minimize_tools_itme);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindData(final RecyclerViewHolder holder, final MinimizeToolsBean mData, final int position) {
        holder.getImageView(R.id.tk_iv_tool).setImageResource(mData.imageSrc);
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //获取相对View的坐标，即以此View左上角为原点
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();

                        orgXDown = (int) event.getRawX();
                        orgYDown = (int) event.getRawY();

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int upX = (int) event.getRawX();
                        int upY = (int) event.getRawY();
                        // This is the straight-line screen distance in pixels from press to
                        // release. Pressing at (100, 200) and releasing at (103, 204) gives 5,
                        // which is not below 5, so it counts as a drag.
                        double distance = Math.sqrt((upX - orgXDown) * (upX - orgXDown) + (upY - orgYDown) * (upY - orgYDown));
                        if (distance < 5) {
                            TKLog.i("MinimizeToolsPopupWindow", "ACTION_UP true");
                            if (listener != null) {
                                listener.onAdapterClick(mData);
                            }
                        } else {
                            TKLog.i("MinimizeToolsPopupWindow", "ACTION_UP false");

                            if (listener != null) {
                                listener.onAdapterMove(offsetX, offsetY);
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                        offsetX = (int) (event.getRawX() - orgX - KeyBoardUtil.dp2px(mContext, position * 54 + 6));
                        offsetY = (int) (event.getRawY() - orgY - KeyBoardUtil.dp2px(mContext, 10));

                        if (listener != null) {
                            listener.onAdapterMove(offsetX, offsetY);
                        }

                        break;
                    }
                }
                // Every event is consumed, so the item never gets a normal click and taps are
                // detected only by the release test above.
                return true;
            }
        });
    }

    interface AdapterListener {
        void onAdapterClick(MinimizeToolsBean mData);

        void onAdapterMove(int offsetX, int offsetY);
    }
}
