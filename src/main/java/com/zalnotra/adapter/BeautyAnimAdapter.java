/*
 * Binds beauty and animation effect items into rows of a recycler list built on
 * BaseRecyclerViewAdapter. Each row shows either a named icon entry or, in beauty mode for any row
 * after the first, an image loaded with Glide. The row whose index equals SelectPosition is
 * highlighted. Every clickable view carries its row index as a tag and reports clicks to this
 * adapter as its shared listener.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zalnotra.R;
import com.zalnotra.entity.BeautyAnimBean;

import java.util.List;

public class BeautyAnimAdapter extends BaseRecyclerViewAdapter<BeautyAnimBean> {
    /**
     * Index of the highlighted row; it starts at 0, so the first item is selected by default.
     */
    private int SelectPosition = 0;
    private boolean isBeauty;

    public BeautyAnimAdapter(Context context, List<BeautyAnimBean> data) {
        super(context, data, R.layout.tk_layout_beauty_item);
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, BeautyAnimBean model, int position) {
        // The position tags let the shared click handler tell which row was tapped.
        holder.getView(R.id.tk_rl_anim).setTag(position);
        holder.getView(R.id.tk_rl_beauty).setTag(position);
        holder.getView(R.id.tk_iv_download_beauty).setTag(position);
        holder.getView(R.id.tk_rl_beauty).setOnClickListener(this);
        holder.getView(R.id.tk_rl_anim).setOnClickListener(this);
        holder.getView(R.id.tk_iv_download_beauty).setOnClickListener(this);
        // The download icon appears only for items that are not yet downloaded.
        holder.getView(R.id.tk_iv_download_beauty).setVisibility(model.isDownload() ? View.GONE : View.VISIBLE);
        // In beauty mode, row 0 still uses the plain icon layout, and every later row shows its
        // image from a URL.
        if (isBeauty && position > 0) {
            holder.getView(R.id.tk_rl_anim).setVisibility(View.VISIBLE);
            holder.getView(R.id.tk_rl_beauty).setVisibility(View.GONE);
            Glide.with(mContext).load(model.getImgUrl()).into(holder.getImageView(R.id.tk_ic_anim_bg));
        } else {
            holder.getView(R.id.tk_rl_anim).setVisibility(View.GONE);
            holder.getView(R.id.tk_rl_beauty).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_beauty_name).setText(model.getBeautyName());
            holder.getImageView(R.id.tk_beauty_ic).setImageResource(model.getImgResDefault());
        }
        // Unselected rows also drop the background of the icon and the animation frame, so a
        // recycled row loses an old highlight.
        if (SelectPosition == position) {
            holder.getTextView(R.id.tv_beauty_name).setTextColor(mContext.getResources().getColor(R.color.speaker_frame));
            holder.getImageView(R.id.tk_beauty_ic).setImageResource(model.getImgResSelect());
            holder.getView(R.id.tk_rl_anim).setBackgroundResource(R.drawable.bg_beauty_select);
        } else {
            holder.getTextView(R.id.tv_beauty_name).setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getView(R.id.tk_beauty_ic).setBackground(null);
            holder.getView(R.id.tk_rl_anim).setBackground(null);
        }
    }

    public void setBeauty(boolean beauty) {
        isBeauty = beauty;
    }

    /**
     * Takes effect only on the next bind; the setter does not refresh the list itself.
     */
    public void setSelectPosition(int selectPosition) {
        SelectPosition = selectPosition;
    }
}
