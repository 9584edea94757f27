/*
 * Tracks per-connection flags in a concurrent map keyed by connection id. put creates a fresh
 * ConnectEntity and replaces any earlier entry for the same id. The query methods return false for
 * an unknown id, so an absent connection reads the same as one whose flag is off.
 */
package com.velmeren.room.entity;

import java.util.concurrent.ConcurrentHashMap;

public class PlayingStream {
    /**
     * ConcurrentHashMap rejects null keys, so passing a null connectId to any method here throws
     * NullPointerException.
     */
    private ConcurrentHashMap<String, ConnectEntity> mConnectEntityMap = new ConcurrentHashMap<>();

    public void put(String connectId, boolean small, boolean muteVideo, boolean muteAudio) {
        ConnectEntity connectEntity = new ConnectEntity();
        connectEntity.setSmall(small);
        connectEntity.setMuteVideo(muteVideo);
        connectEntity.setMuteAudio(muteAudio);
        mConnectEntityMap.put(connectId, connectEntity);
    }

    public boolean has(String connectId) {
        return mConnectEntityMap.containsKey(connectId);
    }

    public boolean isSmall(String connectId) {
        if (mConnectEntityMap.containsKey(connectId)) {
            return mConnectEntityMap.get(connectId).isSmall();
        }
        return false;
    }

    public boolean isMuteVideo(String connectId) {
        if (mConnectEntityMap.containsKey(connectId)) {
            return mConnectEntityMap.get(connectId).isMuteVideo();
        }
        return false;
    }

    public boolean isMuteAudio(String connectId) {
        if (mConnectEntityMap.containsKey(connectId)) {
            return mConnectEntityMap.get(connectId).isMuteAudio();
        }
        return false;
    }

    /**
     * Returns the id it was given whether or not an entry existed; for example, remove("a") on an
     * empty map still returns "a".
     */
    public String remove(String connectId) {
        if (mConnectEntityMap.containsKey(connectId)) {
            mConnectEntityMap.remove(connectId);
        }
        return connectId;
    }
}
