/*
 * Manages name-tag placeholder TextViews over video slots: addZhanWei builds one tagged with the
 * user's peer id and adds it beside the video view, and the cleanup methods remove children by
 * tag. Placeholders are found again only through their tag, so the tag set here must match what
 * the cleanup methods compare.
 */
package com.quarero.layout;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

public class TkVideoZhanweiUtils {
	/**
	 * 添加占位符标签
	 * 仅在只显示老师和视频模式下，或自己的 role 为 0 时添加
	 */
	public static void addZhanWei(VideoItemToMany userData, RelativeLayout.LayoutParams params) {
		if(!userData.isOnlyShowTeachersAndVideos && (!userData.peerid.equals(TKUserUtil.mySelf_peerId()) || userData.role!=0)){
			return;
		}
		// The placeholder goes into the grandparent container, beside the video view rather than
		// inside it. Any earlier placeholder for the same peer is removed first, so repeated calls
		// leave only one.
		ViewGroup viewGroup = (ViewGroup) userData.parent.getParent();
		cleanPlaceHolder(viewGroup, userData.peerid);
		TextView placeHolderTV = new TextView(userData.parent.getContext());
		placeHolderTV.setTag(userData.peerid);
		placeHolderTV.setBackgroundResource(R.drawable.bg_corners);
		placeHolderTV.setEllipsize(TextUtils.TruncateAt.END);
		placeHolderTV.setMaxLines(1);
		placeHolderTV.setGravity(Gravity.CENTER);
		placeHolderTV.setTextColor(userData.parent.getContext().getResources().getColor(R.color.white));
		placeHolderTV.setTextSize(18);
		// The nickname is set only when the peer id is non-empty and the room returns a user;
		// otherwise the placeholder shows its background with no text.
		if(!TextUtils.isEmpty(userData.peerid)){
			String userId = DoubleShotUtils.getInstance().getUserId(userData, true);
			RoomUser user = TKRoomManager.getInstance().getUser(userId);
			if(user!=null){
				placeHolderTV.setText(user.getNickName());
			}
		}
		placeHolderTV.setPadding(20,10,10,20);
		placeHolderTV.setLayoutParams(params);
		viewGroup.addView(placeHolderTV);
	}

	/**
	 * 清理所有占位符
	 */
	public static void cleanZhanWei(ViewGroup layout){
        // 倒序遍历，删除子 View 时不会跳过后面的元素
        for (int index = layout.getChildCount() - 1 ; index >= 0 ; index --){
            // Any TextView child with a non-empty tag is removed, whatever the tag's value.
            if(layout.getChildAt(index) instanceof TextView && layout.getChildAt(index).getTag() != null && !TextUtils.isEmpty(layout.getChildAt(index).getTag().toString())){
                layout.removeView(layout.getChildAt(index));
            }
        }
	}
	
	/**
	 * 清理占位符
	 */
	public static void cleanPlaceHolder(ViewGroup layout, String peerId) {
		// A null layout or an empty peer id makes this a no-op.
		if (layout == null || !StringUtils.isNotEmpty(peerId))
			return;
		int childCount = layout.getChildCount();
		if (childCount > 0) {
			for (int i = childCount - 1; i >= 0; i--) {
				if (layout.getChildAt(i) instanceof TextView) {
					if (layout.getChildAt(i).getTag() != null&& layout.getChildAt(i).getTag().equals(peerId)) {
						layout.removeView(layout.getChildAt(i));
					}
				}
			}
		}
	}

	public static void cleanPlaceHolder(ViewGroup layout, RoomUser fromUser) {
		// fromUser must be non-null, since it is read before the layout check.
		String peerId = fromUser.getPeerId();
		String tkMainCamera = fromUser.getTkMainCamera();
		String tkViceCamera = fromUser.getTkViceCamera();
		if (layout == null || TextUtils.isEmpty(peerId)) {
			return;
		}
		int childCount = layout.getChildCount();
		if (childCount > 0) {
			for (int i = childCount - 1; i >= 0; i--) {
				View childAt = layout.getChildAt(i);
				if (childAt instanceof TextView) {
					String tag = (String) childAt.getTag();
					if (!TextUtils.isEmpty(tag)) {
						// Matches the bare peer id, or peer:camera for a non-empty main or vice
						// camera. For example, peer p1 with main camera c1 removes tags p1 and
						// p1:c1, and p1:c2 only if c2 is the vice camera. Tags on TextView
						// children must be Strings because of the cast above.
						if (TextUtils.equals(tag, peerId)
								|| (!TextUtils.isEmpty(tkMainCamera)
									&& TextUtils.equals(tag, peerId + ":" + tkMainCamera))
								|| (!TextUtils.isEmpty(tkViceCamera)
									&& TextUtils.equals(tag, peerId + ":" + tkViceCamera))) {
							layout.removeView(layout.getChildAt(i));
						}
					}
				}
			}
		}
	}
}
