/*
 * Fills a fixed grid of 42 cells with face images decoded from the app's assets under "face/",
 * using the file names in the given list. Cells below facesValueSize show the list entry at the
 * same index, cells from facesValueSize up to 40 are hidden, and cell 41 shows the list entry at
 * index facesValueSize. The list therefore needs at least facesValueSize + 1 names. After clear()
 * drops the context, getView can no longer inflate rows or open assets.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnotra.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceGVAdapter extends BaseAdapter {
	private List<String> list;
	private Context mContext;
	/**
	 * Count of regular faces on this page, and also the list index of the image drawn in the last
	 * cell.
	 */
	private int mFacesValueSize;
	
	public FaceGVAdapter(List<String> listGB, Context context, int facesValueSize) {
		this.list = listGB;
		this.mContext = context;
		this.mFacesValueSize = facesValueSize;
	}

	public void clear(){
		mContext = null;
	}
	
	@Override
	public int getCount() {
		// Always 42 cells whatever the list size; getView hides the unused ones.
		return 42;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		Bitmap bitmap;

		if (convertView == null) {
			holder = new ViewHodler();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_face_image_wb, null);
			
			holder.iv = (ImageView) convertView;

			convertView.setTag(holder);
		} else {
			// A recycled ImageView keeps its previous bitmap and visibility until the steps below
			// overwrite them.
			holder = (ViewHodler) convertView.getTag();
		}

		InputStream is;
		
		try {
			
			if (position < mFacesValueSize) {
				is = mContext.getAssets().open("face/" + list.get(position));
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				holder.iv.setImageBitmap(bitmap);
			}
			
			// the last cell shows the face stored right after the regular ones
			if(position == 41){
				is = mContext.getAssets().open("face/" + list.get(mFacesValueSize));
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				holder.iv.setImageBitmap(bitmap);
			}
			
			// With facesValueSize 20: cells 0 to 19 show faces 0 to 19, cells 20 to 40 are
			// invisible, and cell 41 shows entry 20. Setting VISIBLE in the other case undoes
			// hiding left on a recycled view.
			if (position >= mFacesValueSize && position < 41){
				holder.iv.setVisibility(View.INVISIBLE);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
			}
			
			
		} catch (IOException e) {
			// A failed asset open only logs the trace; the cell keeps its earlier image and
			// visibility.
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ViewHodler {
		ImageView iv;
	}

}
