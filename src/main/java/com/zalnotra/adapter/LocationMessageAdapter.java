/*
 * Lists selectable locations via BaseRecyclerViewAdapter. Each row shows the bean's name and shows
 * a check image only when the bean is checked. Tapping the row reports the bean's abbreviation and
 * the adapter position to the listener given to setOnClickListener.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmeno.bean.LocationMessageBean;
import com.zalnotra.R;

import java.util.List;

public class LocationMessageAdapter extends BaseRecyclerViewAdapter<LocationMessageBean.DataBean> {

    /**
     * These view fields are overwritten on every bind and refer only to the most recently bound
     * row; each bind looks its views up again from holder.itemView.
     */
    private TextView translation_language_item_tv;
    private ConstraintLayout translation_language_item_cl;
    private onClickListener onClickListener;
    private List<LocationMessageBean.DataBean> data;
    private ImageView translation_language_item_iv;
    private Context context;

    public LocationMessageAdapter(Context context, List<LocationMessageBean.DataBean> dataList, int layoutId) {
        super(context, dataList, layoutId);
        data = dataList;
        this.context = context;
    }

    public void setOnClickListener(onClickListener listener) {
        onClickListener = listener;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, LocationMessageBean.DataBean bean, int adapterPosition) {

        translation_language_item_tv = holder.itemView.findViewById(R.id.translation_language_item_tv);
        translation_language_item_cl = holder.itemView.findViewById(R.id.translation_language_item_cl);
        translation_language_item_iv = holder.itemView.findViewById(R.id.translation_language_item_iv);

        translation_language_item_tv.setText(bean.getName());

        // GONE removes the check image from the layout when unchecked.
        translation_language_item_iv.setVisibility(bean.isChecked() ? View.VISIBLE : View.GONE);

        translation_language_item_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnClickListener must be called before any tap, since the listener is used
                // here without a null check.
                onClickListener.SelectedLocation(bean.getAbbreviation(), adapterPosition);
            }
        });
    }

    /**
     * Callback taking the tapped bean's abbreviation and the position captured when the row was
     * bound.
     */
    public interface onClickListener {
        void SelectedLocation(String location, int pos);
    }
}
