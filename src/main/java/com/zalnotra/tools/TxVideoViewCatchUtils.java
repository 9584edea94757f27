/*
 * Keeps one shared registry that binds live-stream players to stream ids, the views they draw into
 * and the video items that show them, and drives playback through it. A stream id must first be
 * registered with a play URL via setRoomTxVideoUrl. onPlayVideo or playMedia/playScreen then reach
 * playLive, which takes a player from getRenderer, wires render settings and an observer, and
 * starts the URL. Pause, resume and close methods find a player by its stream id. Closing a stream
 * keeps its player but marks it idle with an empty id so getRenderer can reuse it. onRelease stops
 * every player and drops the singleton.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.holder.BaseVideoItem;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TxVideoViewCatchUtils {

    /**
     * Each player ever handed out, mapped to the stream id it currently plays; an empty string
     * marks an idle player that getRenderer may reuse.
     */
    private HashMap<V2TXLivePlayerImpl, String> playerArrayList;
    /**
     * Stream id to the view it renders into; onError uses it to post delayed retries on the view's
     * handler.
     */
    private HashMap<String, TXCloudVideoView> videoViewArrayList;
    /**
     * Video items stored under their peer id by onPlayVideo; onCloseVideo reads them back by
     * stream id to swap the two views.
     */
    private HashMap<String, BaseVideoItem> rendererArrayList;
    private HashMap<String, JSONObject> mediaOptions;

    /**
     * Stream id to play URL; playLive starts nothing for an id without an entry here.
     */
    private HashMap<String, Object> urlArrayList;
    private static TxVideoViewCatchUtils mInstance = null;

    /**
     * Guards against a second instance; getmInstance is the only caller here and calls it only
     * while mInstance is null.
     */
    private TxVideoViewCatchUtils() {
        if (mInstance != null)
            throw new RuntimeException("instance is exist!");
        if (urlArrayList == null) urlArrayList = new HashMap<>();
        if (rendererArrayList == null) rendererArrayList = new HashMap<>();
        if (playerArrayList == null) playerArrayList = new HashMap<>();
        if (videoViewArrayList == null) videoViewArrayList = new HashMap<>();
        if (mediaOptions == null) mediaOptions = new HashMap<>();
    }

    /**
     * Creation runs under the class lock, so concurrent first calls still share one instance.
     */
    public static TxVideoViewCatchUtils getmInstance() {
        synchronized (TxVideoViewCatchUtils.class) {
            if (mInstance == null) {
                mInstance = new TxVideoViewCatchUtils();
            }
            return mInstance;
        }
    }

    /**
     * Returns an existing player that is idle or already bound to this stream, rebinding it to
     * streamId, else a new player; runs under the instance lock.
     */
    public V2TXLivePlayerImpl getRenderer(final Context context, String streamId) {

        synchronized (this) {

            if (playerArrayList.size() > 0) {

                for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {

                    // Example: players {A:"", B:"u2"} and streamId "u3" give A, now bound to "u3";
                    // streamId "u2" could give A or B, since HashMap order is not fixed.
                    if (key != null &&
                            (TextUtils.isEmpty(playerArrayList.get(key)) || streamId.equals(playerArrayList.get(key)))) {
                        playerArrayList.put(key, streamId);
                        return key;
                    }
                }
                // A new player is not recorded here; playLive adds it to playerArrayList right
                // after.
                return onCreatePlayer(context);
            } else {
                return onCreatePlayer(context);
            }
        }
    }

    private V2TXLivePlayerImpl onCreatePlayer(Context context) {
        V2TXLivePlayerImpl mRoomPlayer = new V2TXLivePlayerImpl(context);
        return mRoomPlayer;
    }


    /**
     * Returns early when the URL has no registered play URL or a renderer is already stored under
     * that key.
     */
    public void onPlayVideo(Context context, BaseVideoItem baseVideoItem, String url) {
        if (!urlArrayList.containsKey(url)) return;

        if (rendererArrayList.containsKey(url)) return;

        // The plain view is hidden and the live view shown, and onCloseVideo reverses the swap.
        if (baseVideoItem.sf_video != null) {
            baseVideoItem.sf_video.setVisibility(View.GONE);
        }
        rendererArrayList.put(baseVideoItem.peerid, baseVideoItem);
        if (baseVideoItem.txsf_video != null) {
            baseVideoItem.txsf_video.setVisibility(View.VISIBLE);
            playLive(context, baseVideoItem.txsf_video, url);
        }
    }

    /**
     * Binds a player to streamId, sets its rendering and observer, then starts playback of the
     * registered URL.
     */
    private void playLive(final Context context, final TXCloudVideoView view, String streamId) {
        // The view is recorded before the URL check, so it stays recorded even when the method
        // returns early.
        videoViewArrayList.put(streamId, view);
        if (!urlArrayList.containsKey(streamId))
            return;
        V2TXLivePlayerImpl player = getRenderer(context, streamId);
        playerArrayList.put(player, streamId);
        // Example: "u1:media" and "u1:screen" get Fit, keeping the whole picture; a plain "u1"
        // gets Fill.
        player.setRenderFillMode(streamId.contains("media") || streamId.contains("screen") ? V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit : V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill);
        player.setRenderView(view);
        player.setCacheParams(1.0f, 1.0f);
        // Volume reports every 1000 ms feed onPlayoutVolumeUpdate below.
        player.enableVolumeEvaluation(1000);
        player.setObserver(new V2TXLivePlayerObserver() {

            @Override
            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                super.onError(player, code, msg, extraInfo);
                // Callbacks can arrive after onRelease has set these maps to null.
                if (playerArrayList == null || urlArrayList == null) return;
                // Error code 8 returns at once with no retry.
                if (code == 8)
                    return;
                // Entries are matched by identity with the player that raised the error; only the
                // first match is handled.
                for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
                    if (entry.getKey() == player) {

                        // Ids containing media, screen or file retry after 1500 ms whatever the
                        // user's publish state.
                        if (entry.getValue().toString().contains("media") || entry.getValue().toString().contains("screen") || entry.getValue().toString().contains("file")) {
                            if (videoViewArrayList.get(entry.getValue().toString()) != null) {
                                videoViewArrayList.get(entry.getValue().toString()).postDelayed(() -> {
                                    if (entry.getValue() != null) {
                                        // The conditions are read again when the delayed task
                                        // runs, since the maps may have been nulled in the
                                        // meantime.
                                        if (player != null && urlArrayList != null && entry.getValue() != null && urlArrayList.get(entry.getValue().toString()) != null) {
                                            player.startLivePlay(urlArrayList.get(entry.getValue().toString()).toString() + "&userid=" + TKUserUtil.mySelf_peerId());
                                        }
                                    }
                                }, 1500);
                            }
                        } else {
                            // The user id is the part before the first colon: "u7:camera" gives
                            // "u7", and "u7" stays "u7".
                            String id;
                            if (entry.getValue().toString().contains(":"))
                                id = entry.getValue().toString().substring(0, entry.getValue().toString().indexOf(":"));
                            else
                                id = entry.getValue().toString();
                            if (!TextUtils.isEmpty(entry.getValue().toString()) && TKRoomManager.getInstance().getUser(id) != null)
                                // retry only while the user is still publishing
                                if (TKRoomManager.getInstance().getUser(id).getPublishState() > 0 && TKRoomManager.getInstance().getUser(id).getPublishState() < 5) {
                                    // Unlike the media branch, the view is not null-checked here
                                    // before posting.
                                    videoViewArrayList.get(entry.getValue().toString()).postDelayed(() -> {
                                        if (player != null && urlArrayList != null && entry.getValue() != null && urlArrayList.get(entry.getValue().toString()) != null)
                                            player.startLivePlay(urlArrayList.get(entry.getValue().toString()).toString() + "&userid=" + TKUserUtil.mySelf_peerId());
                                    }, 1500);
                                }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onWarning(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                super.onWarning(player, code, msg, extraInfo);
            }

            @Override
            public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                super.onVideoLoading(player, extraInfo);
            }

            @Override
            public void onConnected(V2TXLivePlayer player, Bundle extraInfo) {
                super.onConnected(player, extraInfo);
            }

            @Override
            public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                super.onVideoPlaying(player, firstPlay, extraInfo);
            }

            @Override
            public void onSnapshotComplete(V2TXLivePlayer player, Bitmap image) {
                super.onSnapshotComplete(player, image);
            }

            @Override
            public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame videoFrame) {
                super.onRenderVideoFrame(player, videoFrame);
            }

            @Override
            public void onStatisticsUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
                super.onStatisticsUpdate(player, statistics);
            }

            @Override
            public void onPlayoutVolumeUpdate(V2TXLivePlayer player, int volume) {
                super.onPlayoutVolumeUpdate(player, volume);
                if (playerArrayList != null && playerArrayList.containsKey(player)) {
                    // The volume is scaled by 200 before it reaches the session, so 50 is reported
                    // as 10000.
                    RoomSession.getInstance().onAudioVolume(playerArrayList.get(player), volume * 200);
                }
            }

            @Override
            public void onReceiveSeiMessage(V2TXLivePlayer player, int payloadType, byte[] data) {
                super.onReceiveSeiMessage(player, payloadType, data);
            }
        });
        // The own peer id is appended as a userid parameter to the registered URL.
        if (urlArrayList.containsKey(streamId)) {
            player.startLivePlay(urlArrayList.get(streamId).toString() + "&userid=" + TKUserUtil.mySelf_peerId());
        } else
            player.startLivePlay(streamId);

    }


    /**
     * Pauses video and audio of the first player bound to url; nothing happens when no player
     * matches.
     */
    public void onPause(String url) {
        for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
            if (playerArrayList.get(key).equals(url)) {
                key.pauseVideo();
                key.pauseAudio();
                break;
            }
        }
    }

    /**
     * Pauses only the picture, so audio keeps playing.
     */
    public void onPauseVideo(String url) {
        for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
            if (playerArrayList.get(key).equals(url)) {
                key.pauseVideo();
                break;
            }
        }
    }

    /**
     * Resumes both video and audio of the first player bound to url.
     */
    public void onResumeLive(String url) {
        for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
            if (playerArrayList.get(key).equals(url)) {
                key.resumeVideo();
                key.resumeAudio();
                break;
            }
        }
    }

    /**
     * Resumes only the picture; audio paused by onPause stays paused.
     */
    public void onResumeLiveVideo(String url) {
        for (V2TXLivePlayerImpl key : playerArrayList.keySet()) {
            if (playerArrayList.get(key).equals(url)) {
                key.resumeVideo();
                break;
            }
        }
    }

    /**
     * Closes each busy stream; idle players with an empty id are skipped.
     */
    public void onCloseAllVideo() {
        for (String vu : playerArrayList.values())
            if (!TextUtils.isEmpty(vu))
                onCloseVideo(vu);
    }


    /**
     * Closes only ids without a colon, leaving composite ids such as "u7:screen" playing.
     */
    public void onCloseAllPeeridVideo() {
        for (String vu : playerArrayList.values())
            if (!TextUtils.isEmpty(vu) && !vu.contains(":"))
                onCloseVideo(vu);
    }


    /**
     * Stops the player bound to streamId, detaches its observer and frees it for reuse; a stream
     * with no player does nothing.
     */
    public void onCloseVideo(String streamId) {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (entry.getKey() != null && !TextUtils.isEmpty(entry.getValue().toString()) && streamId.equals(entry.getValue().toString())) {
                entry.getKey().stopPlay();
                entry.getKey().setObserver(null);

                // The player stays in the map with an empty id rather than being removed, so
                // getRenderer can hand it out again.
                playerArrayList.put(entry.getKey(), "");
                // The item lookup uses streamId as key, while onPlayVideo stored items under the
                // peer id.
                if (rendererArrayList.get(streamId) != null) {
                    rendererArrayList.get(streamId).txsf_video.setVisibility(View.GONE);
                    if (rendererArrayList.get(streamId).sf_video != null) {
                        rendererArrayList.get(streamId).sf_video.setVisibility(View.VISIBLE);
                    }
                    rendererArrayList.remove(streamId);
                }
                videoViewArrayList.remove(streamId);
                break;
            }
        }
    }


    /**
     * Pauses audio on every player, idle ones included; the streams themselves keep running.
     */
    public void onCloseAllAudio() {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (entry.getKey() != null) {
                entry.getKey().pauseAudio();
            }
        }
    }

    /**
     * Pauses audio of the first player bound to streamId and leaves its video untouched.
     */
    public void onCloseAudio(String streamId) {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (entry.getKey() != null && !TextUtils.isEmpty(entry.getValue().toString()) && streamId.equals(entry.getValue().toString())) {
                entry.getKey().pauseAudio();
                break;
            }
        }
    }

    /**
     * Resumes audio of the first player bound to streamId.
     */
    public void onPlayAudio(String streamId) {
        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {
            if (entry.getKey() != null && !TextUtils.isEmpty(entry.getValue().toString()) && streamId.equals(entry.getValue().toString())) {
                entry.getKey().resumeAudio();
                break;
            }
        }
    }


    /**
     * Both entry points go to playLive, where the fill mode depends only on the id's text.
     */
    public void playMedia(final Context context, final TXCloudVideoView view, String streamId) {
        playLive(context, view, streamId);
    }

    public void playScreen(final Context context, final TXCloudVideoView view, String streamId) {
        playLive(context, view, streamId);
    }

    /**
     * Must be called for a stream id before it can play, since playLive returns without it.
     */
    public void setRoomTxVideoUrl(String streamId, String url) {
        urlArrayList.put(streamId, url);
    }

    public void setMediaOptions(String key, JSONObject mediaJson) {
        mediaOptions.put(key, mediaJson);
    }

    /**
     * The getters return the live maps, so any change a caller makes alters this registry
     * directly.
     */
    public HashMap<V2TXLivePlayerImpl, String> getPlayerArrayList() {
        return playerArrayList;
    }

    public HashMap<String, BaseVideoItem> getRendererArrayList() {
        return rendererArrayList;
    }

    public HashMap<String, Object> getUrlArrayList() {
        return urlArrayList;
    }

    public HashMap<String, JSONObject> getMediaOptions() {
        return mediaOptions;
    }

    /**
     * Stops each player, then clears and nulls the maps; any later call on this instance that uses
     * a nulled map will throw.
     */
    public void onRelease() {

        for (Map.Entry<V2TXLivePlayerImpl, String> entry : playerArrayList.entrySet()) {

            if (entry.getKey() != null) {
                entry.getKey().stopPlay();
            }
        }
        playerArrayList.clear();
        playerArrayList = null;

        urlArrayList.clear();
        urlArrayList = null;

        mediaOptions.clear();
        mediaOptions = null;

        rendererArrayList.clear();
        rendererArrayList = null;

        // With the instance cleared, the next getmInstance call builds a new empty registry.
        mInstance = null;
    }


}
