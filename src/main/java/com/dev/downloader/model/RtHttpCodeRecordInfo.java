/*
 * Tallies per-code counts for the item tasks of a group and keeps up to ten sample entries per
 * code, then writes them into a report JSON object. append records each task's HTTP code, or each
 * split part's code, and then its result code. appendResult puts codes of 100 and up under
 * httpcode_num and the rest under retcode_num. It adds file lists for HTTP codes from 300 and for
 * non-zero result codes. HTTP and result codes share one map, keyed by the int value.
 */
package com.dev.downloader.model;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.SplitItemTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 父任务执行结果统计
 */
public class RtHttpCodeRecordInfo {

    //每个状态下最多记录10条
    private static final int FILES_MAX_CNT = 10;
    /**
     * Code to number of occurrences.
     */
    public final HashMap<Integer, Integer> cntMap = new HashMap<>();
    /**
     * Code to sample entries, capped at FILES_MAX_CNT per code.
     */
    public final HashMap<Integer, List<String>> filesMap = new HashMap<>();

    public RtHttpCodeRecordInfo() {

    }

    /**
     * Copies the entries of both maps; the list values are the same list objects as in the source,
     * not copies.
     */
    public RtHttpCodeRecordInfo(RtHttpCodeRecordInfo rtHttpCodeRecordInfo) {
        this();
        this.cntMap.putAll(rtHttpCodeRecordInfo.cntMap);
        this.filesMap.putAll(rtHttpCodeRecordInfo.filesMap);
    }

    /**
     * Starts a new code at 1, otherwise adds 1.
     */
    private void appendCnt(int key) {
        Integer cnt = cntMap.get(key);
        if (cnt == null) {
            cntMap.put(key, 1);
        } else {
            cntMap.put(key, cnt + 1);
        }
    }

    /**
     * Creates the list on first use; entries past the tenth are dropped while the code's count
     * still rises.
     */
    private void appendFileRecord(int key, String source) {
        List<String> files = filesMap.get(key);
        if (files == null) {
            files = new LinkedList<>();
            filesMap.put(key, files);
        }
        if (files.size() < FILES_MAX_CNT) {
            files.add(source);
        }
    }

    //[targeturl#ip#range起点#range终点]
    private String getHttpCodeContent(final ItemTask task) {
        // A range such as "[0-1023]" loses its brackets and its dash becomes #, giving
        // [url#ip#0#1023]; the empty range "[]" gives two empty fields.
        DownFile remote = task.downFile;
        StringBuilder sb = new StringBuilder();

        String ip = task.pickIp;

        sb.append("[");
        sb.append(remote.targeturl);
        sb.append("#");
        sb.append(ip);
        sb.append("#");
        if ("[]".equals(task.range)) {
            sb.append("#");
        } else {
            sb.append(task.range.substring(1, task.range.length() - 1).replace("-", "#"));
        }
        sb.append("]");

        return sb.toString();
    }

    //[targeturl#first#last#size#hash#本地hash#本地大小+异常信息]
    private String getRtCodeContent(final ItemTask task) {
        // first is written when non-negative, last only when positive and above first. The
        // download hash is used when present, sized by cachedTmpLength when positive, else by
        // tmpFileLength; otherwise the og hash is sized by fmFileLength. With no hash, the size
        // stays -1 and its field is empty; the exMsg text follows the size directly.
        DownFile remote = task.downFile;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(remote.targeturl);
        sb.append("#");
        if (remote.first >= 0) {
            sb.append(remote.first);
        }
        sb.append("#");
        if (remote.last > 0 && remote.last > remote.first) {
            sb.append(remote.last);
        }
        sb.append("#");
        sb.append(remote.size());
        sb.append("#");
        sb.append(remote.hash);
        sb.append("#");

        String finalHash = remote.cachedLocalDlHash;
        long finalSize = -1;
        if (remote.cachedLocalDlHash == null) {
            finalHash = remote.cachedLocalOgHash;
        } else {
            if (remote.cachedTmpLength > 0) {
                finalSize = remote.cachedTmpLength;
            } else {
                finalSize = remote.tmpFileLength();
            }
        }

        if (finalHash != null) {
            if (finalSize < 0) {
                finalSize = remote.fmFileLength();
            }
            sb.append(finalHash);
        }
        sb.append("#").append(finalSize >= 0 ? finalSize : "").append(task.exMsg.toString());
        sb.append("]");

        return sb.toString();
    }

    /**
     * HTTP code 999 skips the HTTP tally. For split tasks every part's code is counted, but the
     * sample entry is filed under the task's own code. Then Cancel is counted as 12 and Ready as
     * Success, and tasks in state -100 or -1 add no result code.
     */
    public void append(final ItemTask task) {
        short code = task.httpCode;
        //http 连接前
        if (code != 999) {
            if (task.tasks != null && task.tasks.length > 0) {
                for (SplitItemTask sf : task.tasks) {
                    appendCnt(sf.httpCode);
                }
            } else {
                appendCnt(code);
            }
            appendFileRecord(code, getHttpCodeContent(task));
        }

        code = task.finishState.code;
        if (ErrorState.Cancel == task.finishState) {
            code = 12;
        }
        if (ErrorState.Ready.code == code) {
            code = ErrorState.Success.code;
        }

        //未加入 & 不参于
        if (-100 == task.state || -1 == task.state) {
            return;
        }
        appendCnt(code);
        appendFileRecord(code, getRtCodeContent(task));
    }

    /**
     * Any exception is swallowed, which can leave jsonObj partly filled. No file list is written
     * for HTTP codes 100 to 299 or for result code 0.
     */
    public void appendResult(JSONObject jsonObj) {
        try {
            JSONObject objRetCode = new JSONObject();
            JSONObject objHttpCode = new JSONObject();

            Set<Map.Entry<Integer, Integer>> entry = cntMap.entrySet();
            //code \ cnt
            int code, cnt;
            for (Map.Entry<Integer, Integer> entity : entry) {
                code = entity.getKey();
                cnt = entity.getValue();
                if (code >= 100) {
                    objHttpCode.putOpt((code + ""), cnt);
                } else {
                    objRetCode.putOpt((code + ""), cnt);
                }
            }

            jsonObj.putOpt("retcode_num", objRetCode);
            jsonObj.putOpt("httpcode_num", objHttpCode);

            Set<Map.Entry<Integer, List<String>>> iter = filesMap.entrySet();
            for (Map.Entry<Integer, List<String>> entity : iter) {
                JSONArray array = new JSONArray();
                code = entity.getKey();
                List<String> lists = entity.getValue();
                for (String file : lists) {
                    array.put(file);
                }

                if (code >= 100) {
                    if (code >= 300) {
                        jsonObj.putOpt("httpcode_" + code + "_files", array);
                    }
                } else if (code != 0) {
                    jsonObj.putOpt("retcode_" + code + "_files", array);
                }
            }
        } catch (Exception e) {
        }
    }
}
