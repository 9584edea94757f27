/*
 * Supplies string recipient targets for room messages through a lazily created singleton. The two
 * auditor-related targets depend on whether the current room has type 8, which initTxVideo checks
 * on each call. Where that holds, auditors are no longer excluded.
 */
package com.talmeno.manage;

import com.velmeren.room.TKRoomManager;

public class RoomPubMsgToIdUtil {

    /**
     * Volatile so the double-checked locking below never hands out a partly built instance.
     */
    private static volatile RoomPubMsgToIdUtil mInstance = null;
    /**
     * Starts false and keeps its last value whenever the room entity is null.
     */
    private static boolean isTxVideo;//是否为视频房间

    //将构造方法私有化
    private RoomPubMsgToIdUtil() {
        //防止反射创建多实例
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static RoomPubMsgToIdUtil getInstance() {
        //防止多次加锁
        if (mInstance == null) {
            synchronized (RoomPubMsgToIdUtil.class) {
                // Second check under the lock stops two threads that both passed the outer check
                // from each creating an instance.
                if (mInstance == null) {
                    mInstance = new RoomPubMsgToIdUtil();
                }
            }
        }
        return mInstance;

    }

    /**
     * 所有人
     *
     * @return
     */
    public String getToAll() {
        return "__all";
    }

    /**
     * 除了发送者
     *
     * @return
     */
    public String getToExsender() {
        return "__allExceptSender";
    }

    /**
     * 除了旁听者，视频房间发给所有人
     *
     * @return
     */
    public String getToExauditor() {
        // For example, a room of type 8 gets "__all" instead of "__allExceptAuditor".
        if (initTxVideo()) {
            return "__all";
        }
        return "__allExceptAuditor";
    }

    /**
     * 除了发送者还有旁听者，视频房间只除发送者
     *
     * @return
     */
    public String getToExauditorAddSender() {
        if(!initTxVideo()){
            return "__allExceptAuditorAndSender";
        }
        return "__allExceptSender";
    }

    /**
     * 初始化视频房间
     */
    public boolean initTxVideo(){
        // Without a room entity the flag is not refreshed, so the previous answer is returned.
        if (TKRoomManager.getInstance().getRoomEntity()!=null){
            isTxVideo=TKRoomManager.getInstance().getRoomEntity().getRoomType()==8;
        }
        return isTxVideo;
    }

}
