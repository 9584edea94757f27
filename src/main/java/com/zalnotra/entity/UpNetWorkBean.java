/*
 * Turns raw upload-statistics JSON into UpNetWorkBean rows, one per peer. jsonToMap first converts
 * the JSON text into nested maps, with arrays becoming maps keyed by index. handleUpData then
 * walks the top-level entries, treating each key as a peer id and reading delay, bitrate and
 * packet counts from the first inner entry's "video" map. Missing values default to "0". Beans
 * built with the short constructor leave the other statistic fields null.
 */
package com.zalnotra.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpNetWorkBean {
    private String currentDelay;  //延时
    private String peerId;
    private String netquality;
    private String lossRate; //丢包率
    private String sourceSsrc;
    private String videoHeight; //视频高
    private String bitsPerSecond;  //码率
    private String videoWidth; //视频宽
    private String jitter; //抖动
    private String packetsLost;  //丢包数
    private String totalBytes;
    private String fractionLost;  //丢包率
    private String totalPackets;  //上行总包数
    private String timestamp;

    public UpNetWorkBean(String currentDelay, String peerId, String netquality, String lossRate, String sourceSsrc, String videoHeight, String bitsPerSecond, String videoWidth, String jitter, String packetsLost, String totalBytes, String fractionLost, String totalPackets, String timestamp) {
        this.currentDelay = currentDelay;
        this.peerId = peerId;
        this.netquality = netquality;
        this.lossRate = lossRate;
        this.sourceSsrc = sourceSsrc;
        this.videoHeight = videoHeight;
        this.bitsPerSecond = bitsPerSecond;
        this.videoWidth = videoWidth;
        this.jitter = jitter;
        this.packetsLost = packetsLost;
        this.totalBytes = totalBytes;
        this.fractionLost = fractionLost;
        this.totalPackets = totalPackets;
        this.timestamp = timestamp;
    }

    /**
     * Short form used by handleUpData: only delay, peer id, bitrate, lost packets and total
     * packets are set; every other field stays null.
     */
    public UpNetWorkBean(String currentDelay, String peerId, String bitsPerSecond, String packetsLost, String totalPackets) {
        this.currentDelay = currentDelay;
        this.peerId = peerId;
        this.bitsPerSecond = bitsPerSecond;
        this.packetsLost = packetsLost;
        this.totalPackets = totalPackets;
    }

    public String getCurrentDelay() {
        return currentDelay;
    }

    public void setCurrentDelay(String currentDelay) {
        this.currentDelay = currentDelay;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getNetquality() {
        return netquality;
    }

    public void setNetquality(String netquality) {
        this.netquality = netquality;
    }

    public String getLossRate() {
        return lossRate;
    }

    public void setLossRate(String lossRate) {
        this.lossRate = lossRate;
    }

    public String getSourceSsrc() {
        return sourceSsrc;
    }

    public void setSourceSsrc(String sourceSsrc) {
        this.sourceSsrc = sourceSsrc;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getBitsPerSecond() {
        return bitsPerSecond;
    }

    public void setBitsPerSecond(String bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    public String getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getJitter() {
        return jitter;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public String getPacketsLost() {
        return packetsLost;
    }

    public void setPacketsLost(String packetsLost) {
        this.packetsLost = packetsLost;
    }

    public String getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(String totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getFractionLost() {
        return fractionLost;
    }

    public void setFractionLost(String fractionLost) {
        this.fractionLost = fractionLost;
    }

    public String getTotalPackets() {
        return totalPackets;
    }

    public void setTotalPackets(String totalPackets) {
        this.totalPackets = totalPackets;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "UpNetWorkBean{" +
                "currentDelay='" + currentDelay + '\'' +
                ", peerId='" + peerId + '\'' +
                ", netquality='" + netquality + '\'' +
                ", lossRate='" + lossRate + '\'' +
                ", sourceSsrc='" + sourceSsrc + '\'' +
                ", videoHeight='" + videoHeight + '\'' +
                ", bitsPerSecond='" + bitsPerSecond + '\'' +
                ", videoWidth='" + videoWidth + '\'' +
                ", jitter='" + jitter + '\'' +
                ", packetsLost='" + packetsLost + '\'' +
                ", totalBytes='" + totalBytes + '\'' +
                ", fractionLost='" + fractionLost + '\'' +
                ", totalPackets='" + totalPackets + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    /**
     * Every top-level value and the first inner value must be JSON objects, since they are cast to
     * Map. For example, {"p1":{"x":{"video":{"currentDelay":"20","bitsPerSecond":"300"}}}}
     * produces one bean with delay "20", peer "p1", bitrate "300", and "0" for both packet counts.
     */
    public static List<UpNetWorkBean> handleUpData(String data) {
        //将数转换为Map
        Map<String, Object> map = jsonToMap(data);
        //创建对象存储没格数据经过处理后的结果
        List<UpNetWorkBean> list = new ArrayList<>();
        //使用迭代器遍历Map数据
        for (Map.Entry<String, Object> outerMap : map.entrySet()) {
            //peerId
            String peerId = outerMap.getKey();
            //根据迭代器访问Map中值，只取第一项
            Iterator<Map.Entry<String, Object>> innerIterator = ((Map<String, Object>) outerMap.getValue()).entrySet().iterator();

            //需要将每个用户对应的值转换为对应的map
            Map<String, Object> map1 = innerIterator.hasNext() ? (Map<String, Object>) innerIterator.next().getValue() : null;

            // The check runs on the map's whole string form, so "currentDelay" anywhere inside,
            // even under another key, passes it. A peer that fails gets an all-zero placeholder
            // bean, so every peer still appears in the list.
            if (map1 == null || !map1.toString().contains("currentDelay")) {
                list.add(new UpNetWorkBean("0", peerId, "0", "0", "0"));
                continue;
            }
            // A peer that passes the check but has no "video" key adds no bean at all.
            if (map1.containsKey("video")) {
                Map<String, String> map2 = (Map<String, String>) map1.get("video");
                // Writes peerId into the nested map produced by jsonToMap, changing that parsed
                // data in place.
                map2.put("peerId", peerId);
                String currentDelay = "0";
                if (map2.containsKey("currentDelay")) {
                    currentDelay = map2.get("currentDelay");
                }
                String bitsPerSecond = "0";
                if (map2.containsKey("bitsPerSecond")) {
                    bitsPerSecond = map2.get("bitsPerSecond");
                }
                String packetsLost = "0";
                if (map2.containsKey("packetsLost")) {
                    packetsLost = map2.get("packetsLost");
                }
                String totalPackets = "0";
                if (map2.containsKey("totalPackets")) {
                    totalPackets = map2.get("totalPackets");
                }
                list.add(new UpNetWorkBean(currentDelay, peerId, bitsPerSecond, packetsLost, totalPackets));
            }
            if (map1.containsKey("audio")) {
                Map<String, String> audioMap = (Map<String, String>) map1.get("audio");
            }
        }
        return list;
    }

    /**
     * Converts JSON text into a HashMap. Object keys keep their names, array elements get keys
     * "0", "1" and so on, nested objects and arrays are converted recursively, and scalars are
     * stored as trimmed strings, so a JSON null becomes "null". data must be non-null and, after
     * trimming, non-empty, because charAt(0) is read.
     */
    public static Map<String, Object> jsonToMap(String data) {
        //去除首尾空格
        String json = data.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            if (json.charAt(0) == '[') {
                //json数据为数组样式
                JSONArray array = null;
                try {
                    array = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Array elements are visited in order, so index keys match element positions;
                // insertion order is not kept, since the result is a HashMap.
                for (int i = 0; i < array.length(); i++) {
                    Object value = array.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        //如果是数组或者对象，则递归转为map
                        map.put("" + i, jsonToMap(value.toString().trim()));
                    } else {
                        map.put("" + i, array.getString(i));
                    }
                }
            } else if (json.charAt(0) == '{') {
                JSONObject jsonObj = new JSONObject(json);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    //如果是数组或者对象，则递归转为map
                    Object value = jsonObj.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        map.put(key, jsonToMap(value.toString().trim()));
                    } else {
                        map.put(key, value.toString().trim());
                    }
                }
            } else {
                // Text starting with neither '[' nor '{' is only logged, and an empty map is
                // returned.
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // Malformed object text makes the method return null rather than a partial map, so
            // callers must handle a null result.
            map = null;
        }
        return map;
    }
}
