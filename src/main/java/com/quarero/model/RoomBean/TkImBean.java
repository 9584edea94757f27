/*
 * Empty message bean, the element type of TkRoomManager's message list.
 */
package com.quarero.model.RoomBean;

public class TkImBean {
}
