/*
 * Shows up to twenty color swatches from the shared static PaintToolsResourceData.customColorList
 * in a RecyclerView, using a tablet or a phone row layout. Each bound row tints its swatch with
 * the entry's color and shows a highlight view when the entry is checked. Taps are passed by
 * position to the abstract onClickItem, which a subclass implements. The adapter reads the shared
 * list directly, so whoever changes the list or its check flags must notify the adapter before
 * rows redraw.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.painttools.PaintToolsResourceData;
import com.zalnotra.tools.Tools;

public abstract class CustomColorAdapter extends RecyclerView.Adapter<CustomColorAdapter.MyRecyclerHolder> {

    private View view;
    private Context mContent;

    public CustomColorAdapter(Context mContent) {
        this.mContent = mContent;
    }

    @Override
    public MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tools.isPad() picks between two row layouts; both must contain view_custom_color and
        // view_custom_color_bg, which the holder looks up.
        if (Tools.isPad()) {
            view = LayoutInflater.from(mContent).inflate(R.layout.custom_color_adapter, parent, false);
        } else {
            view = LayoutInflater.from(mContent).inflate(R.layout.custom_color_adapter_phone, parent, false);
        }
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerHolder holder, int position) {

        // mutate() gives this row its own drawable state, so setting the color does not tint other
        // views built from the same background resource; the cast requires that background to be a
        // GradientDrawable.
        GradientDrawable shape_black = (GradientDrawable) holder.viewCustomColor.getBackground().mutate();
        shape_black.setColor(PaintToolsResourceData.customColorList.get(position).getColor());
        holder.viewCustomColor.setBackgroundDrawable(shape_black);

        // INVISIBLE rather than GONE keeps the highlight's space, so checked and unchecked rows
        // keep the same size.
        holder.viewCustomColorBg.setVisibility(PaintToolsResourceData.customColorList.get(position).isCheck() ? View.VISIBLE : View.INVISIBLE);
        holder.viewCustomColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the row count at 20: with 25 custom colors only entries 0 to 19 are shown, so bind
        // never reads past index 19.
        if (PaintToolsResourceData.customColorList.size() > 20) {
            return 20;
        } else {
            return PaintToolsResourceData.customColorList.size();
        }
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        private final View viewCustomColor;
        private final View viewCustomColorBg;

        public MyRecyclerHolder(View view) {
            super(view);
            viewCustomColor = view.findViewById(R.id.view_custom_color);
            viewCustomColorBg = view.findViewById(R.id.view_custom_color_bg);
        }
    }

    public abstract void onClickItem(int position);
}
