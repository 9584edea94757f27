/*
 * A ViewPager adapter that shows video slots in pages of six. Each page is inflated from one
 * layout and cached per position in three maps, keyed by "<position>PAGER_KEY" for the page root
 * and its video container and "<position>PLACEHOLDER_KEY" for the placeholder. Other code gets to
 * these maps through the getters. getItemPosition keeps cached pages in place and marks any other
 * object as gone. onDestroy empties the maps and the item list.
 */
package com.zalnotra.ui.view.videoViewPage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zalnotra.R;
import com.zalnotra.ui.holder.VideoItemToMany;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<VideoItemToMany> list;
	private HashMap<String, View> videoRootMap;
	private HashMap<String, RelativeLayout> videoMap;
	private HashMap<String, RelativeLayout> placeRootMap;

	public VideoViewPagerAdapter(Context mContext, ArrayList<VideoItemToMany> list) {
		this.list = list;
		this.mContext = mContext;
		videoRootMap = new HashMap<>();
		placeRootMap = new HashMap<>();
		videoMap = new HashMap<>();
	}

	@Override
	public int getCount() {
		// Pages are the list size divided by six, rounded up: 13 items gives 13/6=2 plus 1, so 3
		// pages, and 12 gives 2. Six or fewer items, including none, gives one page.
		if (list.size() > 6) {
			if (list.size() % 6 == 0) {
				return list.size() / 6;
			} else {
				return list.size() / 6 + 1;
			}
		}
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final View view = View.inflate(mContext, R.layout.tk_item_viewlist, null);
		RelativeLayout placeholder = (RelativeLayout)view.findViewById(R.id.tk_rl_zhanwei);
		RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.rl_videopager_root);
		// A position already cached returns its stored view, added back to the container if it
		// was removed.
		if (videoRootMap.get(position + "PAGER_KEY") != null){
			View cachedView = videoRootMap.get(position + "PAGER_KEY");
			if (cachedView.getParent() == null) {
				container.addView(cachedView);
			}
			return cachedView;
		}
		videoRootMap.put(position + "PAGER_KEY", view);
		videoMap.put(position + "PAGER_KEY",videoLayout);
		placeRootMap.put(position + "PLACEHOLDER_KEY",placeholder);
		container.addView(view);
		// Posted so it runs after the view is attached. The page then takes the container's width
		// and height and is measured and laid out again.
		view.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = container.getLayoutParams().width;
				layoutParams.height = container.getLayoutParams().height;
				view.setLayoutParams(layoutParams);
				view.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
				view.requestLayout();
			}
		});
		return view;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Cached page roots report the default position. Anything else returns POSITION_NONE, so
		// the pager drops it on notifyDataSetChanged.
		if (videoRootMap.containsValue(object)){
			return super.getItemPosition(object);
		}
		return POSITION_NONE;
	}

	public HashMap<String, View> getVideoRootMap() {
		return videoRootMap;
	}

	public HashMap<String, RelativeLayout> getVideoMap() {
		return videoMap;
	}

	public HashMap<String, RelativeLayout> getPlaceRootMap() {
		return placeRootMap;
	}

	public void onDestroy(){
		videoMap.clear();
		videoRootMap.clear();
		placeRootMap.clear();
		// list is the same object the caller passed in, so the caller's list is emptied too.
		list.clear();
	}
}
