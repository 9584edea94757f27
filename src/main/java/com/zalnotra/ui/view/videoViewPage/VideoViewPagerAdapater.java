/*
 * Pages a list of video items in groups of six for a ViewPager. Each page view is kept in
 * string-keyed maps so later calls for the same position reuse it. The three maps share
 * position-based keys and are exposed so other code can reach a page's root, its video container
 * and its placeholder layout. onDestory empties the maps together with the item list.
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

public class VideoViewPagerAdapater extends PagerAdapter {

    private ArrayList<VideoItemToMany> list;
    private Context mContext;
    private HashMap<String, View> videoRootMap;
    private HashMap<String, RelativeLayout> placeRootMap;
    private HashMap<String, RelativeLayout> videoMap;

    public VideoViewPagerAdapater(Context context, ArrayList<VideoItemToMany> arrayList) {
        this.list = arrayList;
        this.mContext = context;

        videoRootMap = new HashMap<>();
        placeRootMap = new HashMap<>();
        videoMap = new HashMap<>();
    }

    public int getCount() {
        // There are ceil(size / 6) pages once there are more than six items, otherwise one: 13
        // items give 2 + 1 = 3 pages, 12 give 2, and 0 to 6 give a single page.
        return list.size() > 6 ? list.size() % 6 == 0 ? list.size() / 6 : list.size() / 6 + 1 : 1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

        final View itemView = View.inflate(mContext, R.layout.tk_item_viewlist, null);
        RelativeLayout placeRootLayout = (RelativeLayout) itemView.findViewById(R.id.tk_rl_zhanwei);
        RelativeLayout videoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_videopager_root);

        // A cached page for this position wins over the view just inflated; it is re-added only
        // when destroyItem has detached it, so it never has two parents.
        if (videoRootMap.get(position + "PAGER_KEY") != null) {
            View cachedView = videoRootMap.get(position + "PAGER_KEY");
            if (cachedView.getParent() == null) {
                container.addView(cachedView);
            }
            return cachedView;

        }
        videoRootMap.put(position + "PAGER_KEY", itemView);
        videoMap.put(position + "PAGER_KEY", videoLayout);
        // This map uses a different key suffix from the other two, so lookups in it need
        // "PLACEHOLDER_KEY".
        placeRootMap.put(position + "PLACEHOLDER_KEY", placeRootLayout);
        container.addView(itemView);


        // Runs after the view is attached, so the page can take the container's width and height
        // from its layout params.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = container.getLayoutParams().width ;
                layoutParams.height = container.getLayoutParams().height;
                itemView.setLayoutParams(layoutParams);
                itemView.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
                itemView.requestLayout();
            }
        });

        return itemView;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the maps still hold it, which lets instantiateItem reuse it for
        // this position.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages still in the cache keep the base class result; any other object makes the pager
        // drop and rebuild that page on notifyDataSetChanged.
        if (videoRootMap.containsValue(object)) {
            return super.getItemPosition(object);
        }
        return PagerAdapter.POSITION_NONE;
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

    public void onDestory() {
        videoMap.clear();
        videoRootMap.clear();
        placeRootMap.clear();
        // Also empties the caller's list, because the adapter holds that same list object.
        list.clear();
    }
}
