/*
 * Keeps static per-host queues of resolved addresses that act as DNS overrides. update rebuilds a
 * host's queue from IP strings, starting at a random offset. rotate(short) moves each queue's head
 * to its tail, but only for a flag above the last one seen, so callers passing the same flag
 * rotate once. resetFlag restarts that sequence, and get returns the stored queue itself.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

public class HttpDnsModel2 {

    private static HashMap<String, Queue<InetAddress>> map;

    public static Queue<InetAddress> get(String host) {
        return map != null && !TextUtils.isEmpty(host) ? map.get(host) : null;
    }

    /**
     * Only fills hosts that have no entry yet, leaving existing queues untouched.
     */
    public static void updateWhenNone(String host, String[] ips) {
        if (map != null && map.containsKey(host)) {
            // 已经存在啦
        } else {
            update(host, ips);
        }
    }

    /**
     * 重建指定 host 的地址队列
     */
    public static void update(String host, String[] ips) {
        if (!TextUtils.isEmpty(host)) {
            if (map == null) {
                map = new HashMap<>();
            }
            if (ips != null && ips.length > 0) {
                Queue<InetAddress> inetAddressQueue = new LinkedList<>();

                /**
                 * 不能每次从 ips 中的第一个元素开始，那样子，后面的元素机会总是低于前面的 ...
                 */
                int startIndex = new Random().nextInt(ips.length) % ips.length;
                for (int i = 0, index = startIndex; i < ips.length; ++i, index = (index + 1) % ips.length) {
                    String ip = ips[index];
                    // Unresolvable entries are skipped, so if all of them fail the host maps to an
                    // empty queue rather than being removed.
                    try {
                        inetAddressQueue.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                // 重新覆盖更新
                map.put(host, inetAddressQueue);
            } else {
                // 删除
                map.remove(host);
            }
        }
    }

    // 恢复标志性
    public static void resetFlag() {
        preFlag = 0;
    }

    /**
     * Moves the head to the tail; an empty queue is left as is.
     */
    private static void rotate(Queue<InetAddress> ips) {
        if (!ips.isEmpty()) {
            ips.offer(ips.poll());
        }
    }
    private static short preFlag = 0;
    public static boolean rotate(short flag) {
        boolean rotated = false;
        if (map != null) {
            LogUtil.w("HttpDnsModel", flag + ", " + preFlag);

            // For example, preFlag 2 and flag 3 rotate every queue and store 3, and a second call
            // with 3 then returns false.
            rotated = preFlag < flag;
            if (rotated) {
                preFlag = flag;
                for (Map.Entry<String, Queue<InetAddress>> item : map.entrySet()) {
                    rotate(item.getValue());
                }
            }
        }
        return rotated;
    }
}
