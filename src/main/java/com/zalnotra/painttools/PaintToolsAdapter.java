/*
 * Binds PaintTypeBean tool icons into a RecyclerView and highlights the one at currentPosition. If
 * the item's isBackGroundSelect flag is set, the highlight is its default icon over a rounded
 * background; otherwise it is its select icon. A tap records the new position, forwards the click
 * to the base adapter's listener, and rebinds every row so the old highlight is cleared.
 */
package com.zalnotra.painttools;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.tools.RoundBitmapTransformation;

import java.util.List;

public class PaintToolsAdapter extends BaseRecyclerViewAdapter<PaintTypeBean> {

    private Context context;
    /**
     * Starts at 1, so the second item is highlighted before any tap or setCurrentPosition call.
     */
    private int currentPosition=1;
    private final RequestOptions options;
    public PaintToolsAdapter(Context mContext, List<PaintTypeBean> mList) {
        super(mContext, mList, R.layout.tk_paint_tools_item);
        context = mContext;
        options = new RequestOptions()
                .placeholder(R.drawable.tk_course_pre_default)
                .error(R.drawable.tk_course_pre_default)
                .transforms(new CenterCrop(),new RoundBitmapTransformation(4,4));
    }
    public void setCurrentPosition(int paintPosition) {
        currentPosition=paintPosition;
    }
    @Override
    public void onBindData(RecyclerViewHolder holder, PaintTypeBean item, int position) {
        if (item == null) {
            return;
        }
        // Holders are never reused. The highlighted branch without a background flag does not
        // clear an old background, and reuse could otherwise carry it into another row.
        holder.setIsRecyclable(false);
        if(currentPosition==position){
            if(item.isBackGroundSelect){
                holder.getImageView(R.id.tk_image).setImageResource(item.drawableDefault);
                holder.getImageView(R.id.tk_image).setBackground(context.getDrawable(R.drawable.tk_shape_3997f8_r4));
            }else{
                holder.getImageView(R.id.tk_image).setImageResource(item.drawableSelect);
            }
        }else{
            holder.getImageView(R.id.tk_image).setImageResource(item.drawableDefault);
            holder.getImageView(R.id.tk_image).setBackground(null);
        }

        // The position is captured at bind time. notifyDataSetChanged rebinds every row so only
        // the tapped one stays highlighted.
        holder.RootView.setOnClickListener(v -> {
            currentPosition=position;
            if (mListener != null) {
                mListener.onItemClick(this, v, position);
            }
            notifyDataSetChanged();
        });
    }
}
