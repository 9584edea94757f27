/*
 * Parses subtitles from a JSON array into a list sorted by begin time, then for a given playback
 * time pushes the entries active at that moment to the adapter. Parsing and lookups both run on
 * one single-thread executor, so they execute one at a time in the order they were submitted. A
 * lookup queued after a load therefore sees the new list. Lookups are throttled by wall-clock time
 * and by a flag that stays set until the UI thread has updated the adapter.
 */
package com.zalnotra.manager;

import com.zalnotra.adapter.SubtitleAdapter;
import com.zalnotra.entity.SubtitleBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleManager {
    private List<SubtitleBean> allSubtitles = new ArrayList<>();
    private SubtitleAdapter adapter;
    private long lastUpdateTime = 0;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);
    private static final long UPDATE_THROTTLE_MS = 100; // minimum interval between updates

    public SubtitleManager(SubtitleAdapter adapter) {
        this.adapter = adapter;
    }

    public void loadSubtitlesFromJson(String json) {
        executorService.execute(() -> {
            try {
                JSONArray jsonArray = new JSONArray(json);
                List<SubtitleBean> tempSubtitles = new ArrayList<>(jsonArray.length());
                
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Missing keys fall back to empty strings or 0, so an incomplete entry still
                    // loads, with begin time 0.
                    SubtitleBean bean = new SubtitleBean(
                            obj.optString("speaker", ""),
                            obj.optString("user_id", ""),
                            obj.optLong("begin_time", 0),
                            obj.optLong("end_time", 0),
                            obj.optString("text", "")
                    );
                    tempSubtitles.add(bean);
                }
                
                // sort by begin time
                Collections.sort(tempSubtitles, (a, b) -> Long.compare(a.getBeginTime(), b.getBeginTime()));
                // The list is swapped in whole, never edited in place, and its begin-time order is
                // what findStartIndex's binary search depends on.
                allSubtitles = tempSubtitles;
                
            } catch (JSONException e) {
                // Parse failures are only printed, and the previously loaded list stays in use.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void updateSubtitlesForTime(long timeMillis) {
        long currentTime = System.currentTimeMillis();
        // Example: calls at 0, 50 and 120 ms of wall time: the 50 ms call is dropped here and the
        // 120 ms call passes.
        if (currentTime - lastUpdateTime < UPDATE_THROTTLE_MS) {
            return; // throttled
        }
        
        // This is set before the busy check, so a call that is rejected because a lookup is still
        // pending also restarts the 100 ms window.
        lastUpdateTime = currentTime;
        if (isProcessing.get()) {
            return;
        }
        isProcessing.set(true);
        
        executorService.execute(() -> {
            List<SubtitleBean> activeSubtitles = findActiveSubtitles(timeMillis);
            
            // deliver the result on the UI thread
            if (adapter != null) {
                adapter.getRecyclerView().post(() -> {
                    adapter.setSubtitles(activeSubtitles);
                    // The flag is cleared only once the adapter holds the new list, so at most one
                    // lookup is in flight or awaiting delivery.
                    isProcessing.set(false);
                });
            } else {
                isProcessing.set(false);
            }
        });
    }

    private List<SubtitleBean> findActiveSubtitles(long timeMillis) {
        List<SubtitleBean> activeSubtitles = new ArrayList<>();
        if (allSubtitles.isEmpty()) return activeSubtitles;
        
        // binary search for the last subtitle starting at or before the given time
        int startIndex = findStartIndex(timeMillis);
        if (startIndex == -1) return activeSubtitles;
        
        // scan forward
        for (int i = startIndex; i < allSubtitles.size(); i++) {
            SubtitleBean subtitle = allSubtitles.get(i);
            if (subtitle.getBeginTime() > timeMillis + 5000) { // look at most 5 seconds ahead
                break;
            }
            if (subtitle.isActiveAt(timeMillis)) {
                activeSubtitles.add(subtitle);
            }
        }
        
        // also check a few earlier subtitles that may still be showing
        int checkBackCount = 3;
        // Up to three entries before startIndex began earlier but may still be running. They are
        // appended after the forward results, hence the re-sort below.
        for (int i = Math.max(0, startIndex - checkBackCount); i < startIndex; i++) {
            SubtitleBean subtitle = allSubtitles.get(i);
            if (subtitle.isActiveAt(timeMillis)) {
                activeSubtitles.add(subtitle);
            }
        }
        
        // sort by begin time
        Collections.sort(activeSubtitles, (a, b) -> Long.compare(a.getBeginTime(), b.getBeginTime()));
        return activeSubtitles;
    }

    private int findStartIndex(long timeMillis) {
        if (allSubtitles.isEmpty()) return -1;
        
        int left = 0;
        int right = allSubtitles.size() - 1;
        // Because result starts at 0, a time earlier than every subtitle yields index 0 and the
        // scan begins at the first entry.
        int result = 0;
        
        while (left <= right) {
            // Example: begin times 0, 2000, 4000 and time 3000. Mid 1 (2000 ≤ 3000) sets result 1
            // and left 2. Mid 2 (4000 > 3000) sets right 1, and the loop ends returning 1.
            int mid = left + (right - left) / 2;
            SubtitleBean midSubtitle = allSubtitles.get(mid);
            
            if (midSubtitle.getBeginTime() <= timeMillis) {
                result = mid;
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }
        
        return result;
    }

    public void release() {
        // Tasks already queued still run, but later load or update calls are rejected by the
        // executor.
        executorService.shutdown();
    }
}
