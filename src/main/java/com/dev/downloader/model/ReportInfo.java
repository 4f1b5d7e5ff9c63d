/*
 * Builds the JSON statistics packets for one download group. newInstance links the report to a
 * GroupTask and its item tasks. getJson2Post renders a start, in-progress or end packet for the
 * chosen State. Each later packet extends the start packet (request parameters plus device and
 * project fields) with DNS records, byte counts, costs, speeds and per-code tallies. appendSegment
 * folds segments added in append mode into cached counters so later packets still count them.
 * saveSelf hands an encoded in-progress packet and an updated comma-joined id list to SpUtil,
 * keyed by orbit_id; eraseSelf removes the id from that list again.
 */
package com.dev.downloader.model;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计信息
 */
public class ReportInfo {
    private static final String TAG = ReportInfo.class.getSimpleName();
    /**
     * Key of the comma-joined list of saved orbit ids, read and rewritten by saveSelf and
     * eraseSelf.
     */
    public static final String KEY_STORE_IDS = "store_report_ids";

    /**
     * 30 * 1000 gives 30000 milliseconds, that is 30 seconds.
     */
    public static final long PERIOD_UPDATE_DELAY = 30 * 1000;
    /**
     * Fallback endpoint used by getDefaultUrl, passed through Untitles.getUrl with the group's
     * oversea flag when a group is set.
     */
    private static final String REPORT_URL = "https://report-collector.example/live";

    /**
     * Selects the packet getJson2Post builds: Start gives only the start fields, Ing an interim
     * packet with status InTheMiddle, End the final packet with the stored status.
     */
    public enum State {
        //开始
        Start,
        //完成
        End,
        //进行中
        Ing
    }

    public String appExtPath;
    public String transid;
    public String udid;
    public String orbit_id;
    public String os_name;
    public String os_ver;
    public String mobile_type;
    public String timezone;
    public String areazone;
    public String network = "";
    public String network_isp = "";
    public String unisdk_ver = "";
    public String app_channel = "";
    public String udt_ver;
    public String project;
    public int dl_files;
    public long dl_sizes;
    public String dl_type;
    /**
     * -1 means no final status has been set; the final packet turns -1 into 0 before writing it,
     * and other values pass through unchanged.
     */
    public short status = -1;
    /**
     * Begin time in whole seconds since the epoch; 0 means not yet set.
     */
    private long dl_begin_time = 0;
    public short network_lost = 0;
    public short network_switch = 0;
    public short app_switch = 0;
    public short dl_retry = 0;
    public short testlog;
    public String dl_params_type;
    public String bundleid;
    public int localCheckTime = 0;
    public int localCheckCnt = 0;

    /**
     * This and the cached fields below hold totals of segments already folded in by appendSegment;
     * the packet builders add the current tasks on top of them.
     */
    public int appendSegmentTime = 0;
    public int cachedDlFiles = 0;
    public long cachedDlSizes = 0;
    public long cachedBytesTransfer = 0;
    public long cachedBytesTotal = 0;

    // 后台上报地址
    public String url;
    //任务集信息
    public GroupTask groupTask;
    /**
     * Cost model created in newInstance from this report; it supplies the file counts and the
     * total and transfer costs for interim and final packets.
     */
    private ReportCostTimeModel rct;
    /**
     * Code tallies of the folded segments; each packet starts from a copy of it before adding the
     * current tasks.
     */
    public RtHttpCodeRecordInfo record = new RtHttpCodeRecordInfo();

    /**
     * Private, so instances come from newInstance, which sets groupTask and rct that the packet
     * builders read.
     */
    private ReportInfo() {
    }

    /**
     * Splits a comma-joined list into a set and drops empty pieces; null gives an empty set, and
     * "a,,b,a" gives {a, b}.
     */
    public static Set<String> idToSet(String info) {
        Set<String> ids = new HashSet<>();
        if (info != null) {
            String[] split = info.split(",");
            for (String key : split) {
                if (!TextUtils.isEmpty(key)) {
                    ids.add(key);
                }
            }
        }
        return ids;
    }

    /**
     * Joins ids with commas in the set's iteration order; null or an empty set gives "", so a list
     * passed through idToSet and back keeps no empty entries.
     */
    public static String idToString(Set<String> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Links the report and each item task both ways, since every task's groupReport is set to this
     * report, and sums file sizes: three tasks of 10, 20 and 30 bytes give dl_files 3 and dl_sizes
     * 60. A null itemTasks leaves both at 0. The cost model and UniBaseUtil.setOnStart come last,
     * after all fields are set.
     */
    public static ReportInfo newInstance(final GroupTask task, JSONObject jsonObject) {
        ReportInfo ri = new ReportInfo();
        BaseModel bm = task.base;
        ri.groupTask = task;
        ri.orbit_id = task.orbitId.value();
        ri.project = bm.projectid;
        ri.dl_params_type = jsonObject.optString("type");
        ri.dl_type = bm.type;
        ri.dl_sizes = 0;
        if (task.itemTasks != null) {
            ri.dl_files = task.itemTasks.size();
            for (ItemTask itemTask : task.itemTasks) {
                ri.dl_sizes += itemTask.downFile.size();
                itemTask.groupReport = ri;
            }
        } else {
            ri.dl_files = 0;
        }
        // 1 when DownloadManager reports debug open, else 0.
        ri.testlog = (short) (DownloadManager.debugOpen() ? 1 : 0);
        ri.rct = new ReportCostTimeModel(ri);
        UniBaseUtil.setOnStart(ri);
        return ri;
    }

    /**
     * Adds the appended tasks' file count, sizes, transferred bytes and code tallies to the cached
     * totals, then their consumed time. Does nothing when the collection is null or empty. Only
     * tasks in state 0 add bytesTotal, the same rule getIngJsonObj uses. Calling it twice on the
     * same collection counts those tasks twice.
     */
    public void appendSegment() {
        Collection<ItemTask> segments = groupTask.appendedItemTasks;
        if (segments == null || segments.size() <= 0) return;
        cachedDlFiles += segments.size();
        for (ItemTask task : segments) {
            cachedDlSizes += task.downFile.size();
            cachedBytesTransfer += task.bytesTransfer;
            if (task.state == 0) {
                cachedBytesTotal += task.bytesTotal;
            }
            this.record.append(task);
        }
        appendSegmentTime += TimeRecordUtil.getConsumedMilSec(groupTask.appendedItemTasks);
    }

    /**
     * Reads the stored id list, drops this orbit_id and passes the shortened list to SpUtil.append
     * with a null value for the orbit_id key.
     */
    public void eraseSelf() {
        Set<String> ids = idToSet(SpUtil.getString(KEY_STORE_IDS, ""));
        ids.remove(orbit_id);
        SpUtil.append(orbit_id, null, KEY_STORE_IDS, idToString(ids));
        LogUtil.i(TAG, "report erase");
    }

    /**
     * Returns the JSON text of the packet for the given State; when no object was built, the text
     * of an empty object is returned instead of null.
     */
    public String getJson2Post(State state) {
        JSONObject jsonObj = null;
        switch (state) {
            case Start:
                jsonObj = getStartJsonObj();
                break;
            case End:
                jsonObj = getEndJsonObj();
                break;
            case Ing:
                jsonObj = getIngJsonObj(false, ErrorState.InTheMiddle.code);
                break;
            default:
                break;
        }
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        return jsonObj.toString();
    }

    /**
     * A non-empty url set by the caller wins; otherwise the default endpoint is used.
     */
    public String getUrl() {
        return TextUtils.isEmpty(url) ? getDefaultUrl() : url;
    }

    /**
     * Sets the begin time only while it is still 0, so every later packet reports the same
     * dl_begin.
     */
    public void markStartIf() {
        if (0 == dl_begin_time) {
            dl_begin_time = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Snapshots an interim packet, adds the target url under __target_url, and Base64-encodes its
     * text without line breaks. The result and the id list with this orbit_id added go to
     * SpUtil.append keyed by orbit_id. Any exception is logged and not rethrown.
     */
    public void saveSelf() {
        Set<String> ids = idToSet(SpUtil.getString(KEY_STORE_IDS, ""));
        ids.add(orbit_id);
        try {
            JSONObject object = getIngJsonObj(false, ErrorState.InTheMiddle.code);
            object.putOpt("__target_url", getUrl());
            String encode = Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP);
            SpUtil.append(orbit_id, encode, KEY_STORE_IDS, idToString(ids));
            LogUtil.i(TAG, "report save");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "saveSelf: " + e);
        }
    }

    /**
     * The final packet is the interim one with finalPacket true, so the ds argument is ignored and
     * the status field is written.
     */
    private JSONObject getEndJsonObj() {
        return getIngJsonObj(true, 0);
    }

    /**
     * Starts from the start packet and overwrites status with the status field when finalPacket is
     * true, else with ds. Task totals come from appendedItemTasks in append mode and from
     * itemTasks otherwise. Side effects: status may change from -1 to 0, and the dl_files and
     * dl_sizes fields are recomputed. An exception stops the filling, and the partly filled object
     * is still returned.
     */
    private JSONObject getIngJsonObj(boolean finalPacket, int ds) {
        JSONObject jsonObj = getStartJsonObj();
        try {
            if (finalPacket) {
                if (-1 == status) {
                    status = 0;
                }
                jsonObj.putOpt("status", status);
            } else {
                jsonObj.putOpt("status", ds);
            }

            Collection<ItemTask> tfs = groupTask.base.appendmode ? groupTask.appendedItemTasks : groupTask.itemTasks;

            // Each host gets entries from local DNS and from HTTP DNS separately; a host that one
            // source has no record for is left out of that source's two objects.
            Set<String> localKeys = DnsRecords.getAllHosts();
            JSONObject localDnsIps = new JSONObject();
            JSONObject localDnsCost = new JSONObject();
            JSONObject resolveIps = new JSONObject();
            JSONObject resolveCost = new JSONObject();
            for (String key : localKeys) {
                DnsRecords.DnsRecordInfo locInfo = DnsRecords.getLocal(key);
                if (locInfo != null) {
                    JSONArray array = new JSONArray();
                    for (String ip : locInfo.ips) {
                        array.put(ip);
                    }
                    localDnsIps.putOpt(key, array);
                    localDnsCost.putOpt(key, locInfo.time);
                }
                DnsRecords.DnsRecordInfo dnsInfo = DnsRecords.getHttpDns(key);
                if (dnsInfo != null) {
                    JSONArray array = new JSONArray();
                    for (String ip : dnsInfo.ips) {
                        array.put(ip);
                    }
                    resolveIps.putOpt(key, array);
                    resolveCost.putOpt(key, dnsInfo.time);
                }
            }

            jsonObj.putOpt("localdns_ips", localDnsIps);
            jsonObj.putOpt("localdns_cost", localDnsCost);
            jsonObj.putOpt("resolve_ips", resolveIps);
            jsonObj.putOpt("resolve_cost", resolveCost);
            localKeys.clear();

            jsonObj.putOpt("network_lost", network_lost);
            jsonObj.putOpt("network_switch", network_switch);
            jsonObj.putOpt("app_switch", app_switch);
            jsonObj.putOpt("dl_retry", dl_retry);

            // Starts from the folded-segment tallies; the current tasks are appended to this copy,
            // so record's count map keeps only the folded segments.
            RtHttpCodeRecordInfo allCntInfo = new RtHttpCodeRecordInfo(record);
            //全部文件数
            JSONObject dl_job_files = new JSONObject();
            int[] cnts = rct.getFilesCnt();
            dl_job_files.putOpt("total", cnts[0]);
            dl_job_files.putOpt("transfer", cnts[1]);
            jsonObj.putOpt("dl_job_files", dl_job_files);

            //总大小
            JSONObject dl_job_sizes = new JSONObject();
            long bytesTransfer = cachedBytesTransfer;
            long totalSize = cachedBytesTotal;
            // Transferred bytes always add up, while bytesTotal counts only for tasks in state 0.
            // Example: cached transfer 100, a task with 50 transferred in state 0 with total 80,
            // and one with 30 in another state with total 90 give transfer 180 and total
            // cachedBytesTotal + 80.
            for (ItemTask task : tfs) {
                bytesTransfer += task.bytesTransfer;
                if (task.state == 0) {
                    totalSize += task.bytesTotal;
                }
                allCntInfo.append(task);
            }
            dl_job_sizes.putOpt("transfer", bytesTransfer);
            dl_job_sizes.putOpt("total", totalSize);
            jsonObj.putOpt("dl_job_sizes", dl_job_sizes);
            //总耗时
            long[] cost = rct.getCost();
            long totalCost = cost[0];
            long transferCost = cost[1];
            JSONObject dl_job_cost = new JSONObject();
            dl_job_cost.putOpt("total", totalCost);
            dl_job_cost.putOpt("transfer", transferCost);
            jsonObj.putOpt("dl_job_cost", dl_job_cost);
            //速度
            JSONObject dl_job_speed = new JSONObject();
            // Speed is bytes times 1000 divided by cost, or 0 when the cost is not positive;
            // 5000000 bytes and a cost of 2500 give 2000000.
            dl_job_speed.putOpt("transfer", Math.max(0, transferCost <= 0 ? 0 : (bytesTransfer * 1000 / transferCost)));
            dl_job_speed.putOpt("total", Math.max(0, totalCost <= 0 ? 0 : (totalSize * 1000 / totalCost)));
            jsonObj.putOpt("dl_job_speed", dl_job_speed);

            //加缓存项文件数
            dl_files = tfs.size() + cachedDlFiles;
            // dl_files now counts current tasks plus cached segment files, and the field keeps
            // this value for start packets built later.
            jsonObj.putOpt("dl_files", dl_files);
            //加缓存项文件大小
            dl_sizes = cachedDlSizes;
            for (ItemTask task : tfs) {
                dl_sizes += task.downFile.size();
            }
            // complete_rate follows as (finishCnt - failCnt) / dl_files, or 0 when dl_files is not
            // positive; 8 finished with 2 failed out of 10 files gives 0.6 before Untitles.get2 is
            // applied.
            jsonObj.putOpt("dl_sizes", dl_sizes);
            //下载完成率
            jsonObj.put("complete_rate",
                    Untitles.get2(dl_files <= 0 ? 0 : (groupTask.finishCnt.get() - groupTask.failCnt.get()) / (float) dl_files));
            // Adds the per-code counts and the sample file lists from the merged tallies.
            allCntInfo.appendResult(jsonObj);
            //当前时间
            jsonObj.putOpt("dl_now", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            LogUtil.e(TAG, "getEndJsonObj exception: " + e);
        }

        return jsonObj;
    }

    private String getDefaultUrl() {
        return groupTask != null ? Untitles.getUrl(groupTask.base.oversea, REPORT_URL) : REPORT_URL;
    }

    /**
     * Request parameters, mostly as strings, are written only when groupTask and its base exist;
     * device and project fields always follow. status is always -1 here and is overwritten by
     * interim and final packets. Calling markStartIf here means the first packet built fixes
     * dl_begin.
     */
    private JSONObject getStartJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (groupTask != null && groupTask.base != null) {
                BaseModel bm = groupTask.base;
                jsonObj.putOpt("dl_params_threadnum", bm.threadnum + "");
                jsonObj.putOpt("dl_params_downloadid", bm.downloadid + "");
                jsonObj.putOpt("dl_params_wifionly", bm.wifionly + "");
                jsonObj.putOpt("dl_params_oversea", bm.oversea + "");
                jsonObj.putOpt("dl_params_isrenew", bm.isrenew + "");
                jsonObj.putOpt("dl_params_type", dl_params_type);
                jsonObj.putOpt("dl_params_logopen", bm.logopen + "");
                jsonObj.putOpt("dl_params_configurl", bm.configurl);
                jsonObj.putOpt("dl_params_network_timeout", bm.networkTimeout + "");
                jsonObj.putOpt("dl_params_connect_timeout", bm.connectTimeout + "");
                jsonObj.putOpt("dl_params_read_timeout", bm.readTimeout + "");
                jsonObj.putOpt("dl_params_dns_timeout", bm.dnsTimeout + "");
                jsonObj.putOpt("dl_params_priority", bm.priority + "");
                jsonObj.putOpt("dl_params_rootpath", bm.rootpath);
                jsonObj.putOpt("dl_params_rooturl", bm.rooturi == null ? "" : bm.rooturi + "");
                jsonObj.putOpt("dl_params_callback_interval", bm.callbackInterval + "");
                jsonObj.putOpt("dl_params_retry", bm.retry + "");
                jsonObj.putOpt("dl_params_rammode", bm.rammode + "");
                jsonObj.putOpt("dl_params_ramlimit", bm.ramlimit + "");
                jsonObj.putOpt("dl_params_env", bm.env);
                jsonObj.putOpt("dl_params_needrefresh", bm.needrefresh + "");
                jsonObj.putOpt("dl_params_callback_finish_filter", bm.callbackFinishFilter + "");
                jsonObj.putOpt("dl_params_callback_finish_interval", bm.callbackFinishInterval + "");
                jsonObj.putOpt("dl_params_callback_finish_count", bm.callbackFinishCount + "");
                jsonObj.putOpt("dl_params_mergemode", bm.mergemode + "");
                jsonObj.putOpt("dl_params_mergespace", bm.mergespace + "");
                jsonObj.putOpt("dl_params_mergemax", bm.mergemax + "");
                jsonObj.putOpt("dl_params_mergefile", bm.mergefile + "");
                jsonObj.putOpt("dl_params_appendmode", bm.appendmode + "");
                jsonObj.putOpt("dl_params_accept_encoding_type", bm.acceptEncodingTypeRaw);
                jsonObj.putOpt("dl_options_netlimit", bm.netlimit + "");
                jsonObj.putOpt("dl_options_mode", GlobalOptions.mode.value);
                jsonObj.putOpt("dl_options_cache", GlobalOptions.cache2String());
                jsonObj.putOpt("dl_options_backgroundalive", GlobalOptions.kasEnable);
                // 1 in append mode, 0 otherwise.
                jsonObj.putOpt("dl_scene", bm.appendmode ? 1 : 0);
            }

            jsonObj.putOpt("transid", transid);
            jsonObj.putOpt("udid", udid);
            jsonObj.putOpt("orbit_id", orbit_id);
            jsonObj.putOpt("os_name", os_name);
            jsonObj.putOpt("os_ver", os_ver);
            jsonObj.putOpt("mobile_type", mobile_type);
            jsonObj.putOpt("timezone", timezone);
            jsonObj.putOpt("areazone", areazone);
            jsonObj.putOpt("network", network);
            jsonObj.putOpt("network_isp", network_isp);
            jsonObj.putOpt("unisdk_ver", unisdk_ver);
            jsonObj.putOpt("app_channel", app_channel);
            jsonObj.putOpt("udt_ver", udt_ver);
            jsonObj.putOpt("project", project);
            jsonObj.putOpt("dl_files", dl_files);
            jsonObj.putOpt("dl_sizes", dl_sizes);
            jsonObj.putOpt("dl_type", dl_type);
            jsonObj.putOpt("status", -1);
            jsonObj.putOpt("testlog", testlog);
            jsonObj.putOpt("bundleid", bundleid);
            jsonObj.putOpt("app_es_path", appExtPath);
            markStartIf();
            jsonObj.putOpt("dl_begin", dl_begin_time);
        } catch (Exception e) {
            LogUtil.e(TAG, "getStartJsonObj exception: " + e);
        }

        return jsonObj;
    }
}
