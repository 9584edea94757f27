/*
 * Lists quick-reply strings, one text row each, for an AdapterView. setData copies the given
 * strings into the adapter's own list and notifies observers, so later edits to the caller's list
 * do not show until setData is called again.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;

import java.util.ArrayList;
import java.util.List;

public class FastReplyAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> list = new ArrayList<String>();

	public FastReplyAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> list){
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler holder;

		if (convertView == null) {
			holder = new ViewHodler();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_item_fast_reply, null);

			holder.tv_content = convertView.findViewById(R.id.tv_content);

			// Scaling runs only when a row is first inflated, so recycled rows are never scaled a
			// second time.
			ScreenScale.scaleView(convertView, "FastReplyAdapter");

			convertView.setTag(holder);

		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		// Runs on every call, so recycled rows always get the text for their new position.
		holder.tv_content.setText(list.get(position));

		return convertView;
	}

	class ViewHodler {
		TextView tv_content;
	}
}
