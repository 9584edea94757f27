/*
 * Binds document page thumbnails into a RecyclerView list, each row showing a Glide-loaded image
 * at a fixed height and its page number. A single selected position is highlighted. Tapping a row
 * moves the highlight to that row, forwards the click to the registered item listener and rebinds
 * every row.
 */
package com.zalnotra.course;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.tools.RoundBitmapTransformation;

import java.util.List;

public class CourseThumbnailAdapter extends BaseRecyclerViewAdapter<DocThumbnailBean> {

    private int docHeight;
    private Context context;
    /**
     * Zero-based adapter index of the highlighted row. The dialog sets it from the document's
     * one-based current page minus one.
     */
    private int currentPosition = 0;
    /**
     * Shared by every bind: the default drawable serves as both placeholder and error image, and
     * the bitmap is fit-centred and then given rounded corners.
     */
    private final RequestOptions options;

    public CourseThumbnailAdapter(Context context, List<DocThumbnailBean> data,int docHeight) {
        super(context, data,R.layout.tk_course_thumbnail_item);
        this.docHeight = docHeight;
        this.context = context;
        options = new RequestOptions().placeholder(R.drawable.tk_course_pre_default).error(R.drawable.tk_course_pre_default)
            .transforms(new FitCenter(),
                new RoundBitmapTransformation(4, 4)
            );
    }

    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
    }

    @Override
    public void onBindData(RecyclerViewHolder viewholder, final DocThumbnailBean docThumbnailBean, final int position) {
        if(docThumbnailBean == null){
            return;
        }
        // Rows are not recycled, so each bind starts from a fresh holder and no load or height
        // from a reused view carries over.
        viewholder.setIsRecyclable(false);
        // All thumbnails share the height the dialog computes from screen width and document
        // ratio.
        viewholder.getImageView(R.id.tk_iv_thumbnail).getLayoutParams().height =docHeight;
        // The selected row gets the blue stroke background and blue number. Every other row gets
        // the grey stroke and grey number.
        if(currentPosition == position){
            viewholder.getImageView(R.id.tk_iv_thumbnail).setBackground(context.getDrawable(R.drawable.tk_shape_s3997f8_r4));
            viewholder.getTextView(R.id.tk_tv_position).setTextColor(context.getColor(R.color.color_3997f8));
        }else{
            viewholder.getImageView(R.id.tk_iv_thumbnail).setBackground(context.getDrawable(R.drawable.bg_stroke_e9e9e9_4));
            viewholder.getTextView(R.id.tk_tv_position).setTextColor(context.getColor(R.color.color_99232325));
        }
        viewholder.getTextView(R.id.tk_tv_position).setText(String.valueOf(docThumbnailBean.getPage()));
        Glide.with(mContext)
            .load(docThumbnailBean.getThumbnailUrl())
            .apply(options)
            .into(viewholder.getImageView(R.id.tk_iv_thumbnail));

        // 设置单击事件
        viewholder.RootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs. notifyDataSetChanged then
                // redraws the old and new rows with their new highlight.
                currentPosition = position;
                mListener.onItemClick(CourseThumbnailAdapter.this, v, position);
                notifyDataSetChanged();
            }
        });

    }
}
