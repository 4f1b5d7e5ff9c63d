/*
 * Holds one analytics event and turns lists of them into the JSON sent upstream. toJsonArray drops
 * records without a usable key or timestamp. For each remaining record, buildJson flattens the
 * fields plus the app id from ConfigManager, and buildRawJson merges that into the record's
 * rawInfo under 'raw_info', letting keys already in raw_info override the generated ones. The
 * short constructors stamp the time themselves and leave carrier, network type, VPN and install
 * time for the setters to fill before export.
 */
package com.netease.mcount.report;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.tracker.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件记录对象
 */
public class EventRecord {
	/**
	 * Set only by the full constructor; the short constructors leave it null.
	 */
	private String eventId;
	
    private String key;
    private long timestamp;
    private String carrier;
    private String networkType;
    private String vpn;
    private long installTime;
    
    /**
     * Public and nullable. getSegmentation substitutes an empty object, but buildJson adds the
     * field only when this is non-null.
     */
    public JSONObject segmentation;
    /**
     * When non-null, this is the object buildRawJson returns, and its 'raw_info' entry is
     * overwritten there on every export.
     */
    public JSONObject rawInfo;

    public EventRecord(String eventId, String key, long timestamp, String carrier, String networkType, String vpn, long installTime, JSONObject segmentation, JSONObject rawInfo) {
    	this.eventId = eventId;
        this.key = key;
        this.timestamp = timestamp;
        this.carrier = carrier;
        this.networkType = networkType;
        this.vpn = vpn;
        this.installTime = installTime;
        this.segmentation = segmentation;
        this.rawInfo = rawInfo;
    }

    public EventRecord(String key, HashMap<String, Object> segmentation) {
        this(key, MCountUtils.mapToJson(segmentation));
    }

    /**
     * Takes the time from MCountUtils.getCorrectedTime, so isValid rejects such a record only if
     * that value is zero or negative.
     */
    public EventRecord(String key, JSONObject segmentation) {
        this.key = key;
        this.timestamp = MCountUtils.getCorrectedTime();
	    this.segmentation = segmentation;
    }

    /**
     * 抽取过滤结果转成jsonArray
     */
    public static JSONArray toJsonArray(List<EventRecord> records, ConfigManager appInfo) {
        JSONArray eventsJSON = null;

        // Null or empty input yields an empty array, never null, so callers can serialize the
        // result directly.
        if (records != null && records.size() != 0) {
            eventsJSON = new JSONArray();

            for (EventRecord record : records) {
                if (isValid(record)) {
                    eventsJSON.put(buildRawJson(record, appInfo));
                }
            }
        } else {
            eventsJSON = new JSONArray();
        }
        return eventsJSON;
    }

    /**
     * 构造jsonObj格式的数据
     */
    private static JSONObject buildJson(EventRecord eventBasic, ConfigManager appInfo) {
        JSONObject targetJSON = new JSONObject();
        if (eventBasic == null) {
            return targetJSON;
        }
        try {
            targetJSON.put("key", eventBasic.getKey());

            // org.json removes a key when put is given null, so a null carrier, network type or
            // VPN is omitted rather than written as null.
            targetJSON.put("timestamp", eventBasic.getTimestamp());
            targetJSON.put("carrier", eventBasic.getCarrier());
            targetJSON.put("network_type", eventBasic.getNetworkType());
            targetJSON.put("vpn", eventBasic.getVpn());
            // Install time is divided by 1000 with integer division, so 5999 becomes 5; an unset
            // install time gives 0.
            targetJSON.put("install_time",eventBasic.getInstallTime()/1000);
            targetJSON.put("app_unique_id",appInfo.appUniqueId);

            if (eventBasic.segmentation != null) {
                targetJSON.put("segmentation", eventBasic.getSegmentation());
            }
        } catch (Exception e) {
            MCountUtils.logException(e);
        }
        return targetJSON;
    }

    /**
     * Rejects null records, null or whitespace-only keys, and timestamps of zero or less.
     */
    private static boolean isValid(EventRecord eventBasic) {
        if (eventBasic == null ||
                eventBasic.getKey() == null ||
                eventBasic.getKey().trim().equals("") ||
                eventBasic.getTimestamp() <= 0
                ) {
            return false;
        }
        return true;
    }
    
    /**
     * 新增自定义事件数据
     */
    private static JSONObject buildRawJson(EventRecord eventBasic, ConfigManager appInfo) {
        JSONObject targetJSON = new JSONObject();
        if (eventBasic == null) {
            return targetJSON;
        }
        JSONObject basicJson = buildJson(eventBasic, appInfo);
        try {
            // getRawInfo returns a fresh empty object when rawInfo is null, so the record itself
            // is changed only when it already has rawInfo.
            JSONObject rawInfoJson = eventBasic.getRawInfo();
            // Keys already under 'raw_info' are copied onto the generated object and win on a name
            // clash. Example: raw_info {vpn:'x', lv:3} with generated vpn 'y' gives raw_info
            // holding vpn 'x', lv 3 and the other generated fields. Top-level keys of rawInfo stay
            // as they were.
            if(rawInfoJson.has("raw_info")){
                JSONObject rawJson = rawInfoJson.getJSONObject("raw_info");
                Iterator t = rawJson.keys();
                while(t.hasNext()){
                    String k = (String) t.next();
                    try{
                        basicJson.put(k,rawJson.get(k));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
            rawInfoJson.put("raw_info",basicJson);
            targetJSON = rawInfoJson;
        } catch (JSONException e) {
            MCountUtils.logException(e);
        }
        return targetJSON;
    }

    public String getEventId() {
    	return eventId;
    }
    
    public void setInstallTime(long installTime) { this.installTime = installTime; }
    public void setCarrier(String carrier){
        this.carrier = carrier;
    }
    public void setRawInfo(JSONObject rawInfo){
        this.rawInfo = rawInfo;
    }

    public String getKey() {
        return key;
    }

    public void setNetworkType(String networkType){
        this.networkType = networkType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setVpn(String vpn) {
        this.vpn = vpn;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getNetworkType(){
        return networkType;
    }

    public String getVpn() {
        return vpn;
    }

    public long getInstallTime() {
        return installTime;
    }

    /**
     * Never returns null, but the empty object is new on each call and not stored, so changes to
     * it are lost.
     */
    public JSONObject getSegmentation() {
        return segmentation == null ? new JSONObject() : segmentation;
    }

    public JSONObject getRawInfo(){
        return rawInfo == null ? new JSONObject(): rawInfo;
    }
}
