/*
 * Orders video items by peer id string, ascending by default and descending after setisUp(false).
 * Two items whose ids both contain ":" and resolve through DoubleShotUtils to the same user id are
 * ordered so that the one matching that user's peer id plus ":" plus main camera comes first.
 */
package com.zalnotra.comparator;

import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.utils.DoubleShotUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Comparator;

public class PeerIDComparator implements Comparator<VideoItemToMany> {

	private boolean isUp = true;

	public void setisUp(boolean isUp){
		this.isUp = isUp;
	}
	@Override
	public int compare(VideoItemToMany lhs, VideoItemToMany rhs) {
		if (lhs.getPeerid().contains(":")&&rhs.getPeerid().contains(":")&&DoubleShotUtils.getInstance().getUserId(lhs, true).equals(DoubleShotUtils.getInstance().getUserId(rhs, true))){
			RoomUser user = TKRoomManager.getInstance().getUser(DoubleShotUtils.getInstance().getUserId(lhs, true));
			// If the room has no such user, the items fall through to plain string order.
			if (user!=null){
				if (lhs.getPeerid().equals(user.getPeerId() + ":" + user.getTkMainCamera())){
					return -1;
				}else{
					return 1;
				}
			}
		}
		String peerid = lhs.getPeerid();
		String otherPeerid = rhs.getPeerid();

		// Example: "a" against "b" gives a negative result when isUp is true and a positive one
		// when it is false.
		if (isUp) {
			return peerid.compareTo(otherPeerid);
		} else {
			return otherPeerid.compareTo(peerid);
		}
	}
}
