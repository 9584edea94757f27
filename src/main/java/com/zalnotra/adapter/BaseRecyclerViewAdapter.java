package com.zalnotra.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.tools.ScreenScale;

import java.util.List;

/**
 * 列表适配器的基类：按布局 id 建行，子类在 onBindData 里填数据
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter<T>.RecyclerViewHolder>
        implements View.OnClickListener {

    public Context mContext;
    protected List<T> mData;
    protected OnItemClickListener mListener;
    private int mLayoutId;
    // 按 viewType 取的布局，没有时用 mLayoutId
    private int[] mLayoutIds;
    private boolean isNeedScaleView = true;

    public BaseRecyclerViewAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
    }

    public void setmLayoutIds(int... layoutIds) {
        this.mLayoutIds = layoutIds;
    }

    public void setNeedScaleView(boolean needScaleView) {
        isNeedScaleView = needScaleView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void updateData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = mLayoutIds != null && viewType >= 0 && viewType < mLayoutIds.length ? mLayoutIds[viewType] : mLayoutId;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        if (isNeedScaleView) {
            ScreenScale.scaleView(view, "BaseRecyclerViewAdapter");
        }
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // a tap on the row goes to the item listener, unless the subclass hands the row's taps on itself
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        onBindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 行里的控件以 setTag(position) 和 setOnClickListener(this) 交给这里
     */
    @Override
    public void onClick(View v) {
        if (mListener != null && v.getTag() instanceof Integer) {
            mListener.onItemClick(this, v, (Integer) v.getTag());
        }
    }

    protected abstract void onBindData(RecyclerViewHolder holder, T item, int position);

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public View RootView;
        private final SparseArray<View> mViews = new SparseArray<>();

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            RootView = itemView;
        }

        public View getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        public TextView getTextView(int id) {
            return (TextView) getView(id);
        }

        public ImageView getImageView(int id) {
            return (ImageView) getView(id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }
}
