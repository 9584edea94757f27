/*
 * Supplies one view per gift image URL given to the constructor, loading each URL into the row's
 * ImageView with Glide. getView inflates the item layout only for new rows and caches the
 * ImageView in a ViewHolder stored as the view tag, so recycled rows skip findViewById. Item ids
 * are simply positions.
 */
package com.zalnotra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

public class SendGiftAdapter extends BaseAdapter {

    private List<Picture> pictures = new ArrayList<>();
    private Activity activity;

    /**
     * The URLs are copied into Picture wrappers once, so later changes to the passed list do not
     * reach the adapter.
     */
    public SendGiftAdapter(Activity activity, List<String> str) {
        super();
        this.activity = activity;
        for (int i = 0; i < str.size(); i++) {
            pictures.add(new Picture(str.get(i)));
        }
    }

    @Override
    public int getCount() {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it without a parent and cache its ImageView
        // in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_send_gift_item, null);
            holder.image = convertView.findViewById(R.id.iv_send_gift_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Picture pic = pictures.get(position);
        // Glide is not started for a null or destroyed activity, and the row then keeps whatever
        // image it last showed.
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity).asDrawable().load(pic.getImageUrl()).into(holder.image);
        }
        return convertView;
    }


    class Picture {
        private String image_url;

        public Picture(String image_url) {
            this.image_url = image_url;
        }

        public String getImageUrl() {
            return image_url;
        }
    }

    class ViewHolder {
        public TextView title;
        public ImageView image;
    }

}
