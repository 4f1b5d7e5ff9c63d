/*
 * Keeps, for each project, a cursor over the "update" addresses of a Resolve block, held in a
 * lazily created singleton. construct installs or replaces a project's list. Callers pick the
 * current address and call remove to move on to the next.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DnsModel2 {

    private static DnsModel2 instance;

    /**
     * Created on first call, using double-checked locking on the class.
     */
    public static DnsModel2 getInstance(){
        if(instance == null){
            synchronized (DnsModel2.class){
                if(instance == null){
                    instance = new DnsModel2();
                }
            }
        }
        return instance;
    }

    private Map<String, ListIpAddress> projectListAddressMap;

    private DnsModel2(){

    }
    /**
     * Replaces any earlier list for the project, which also resets its cursor to the first
     * address.
     */
    public void construct(String projectId, ConfigModel2.Resolve resolve){
        if(projectId == null || resolve == null){
            LogUtil.w("DnsModel", "construct must not pass null params");
            return;
        }

        if(projectListAddressMap == null){
            projectListAddressMap = new HashMap<>();
        }

        ListIpAddress listIpAddress = new ListIpAddress(resolve.update);

        projectListAddressMap.put(projectId, listIpAddress);
    }

    public ListIpAddress getListAddressByProject(String projectId){
        if(projectId == null || projectListAddressMap == null){
            return null;
        }
        return projectListAddressMap.get(projectId);
    }


    public static class ListIpAddress {

        private final String[] ips;

        private int index = 0;

        private ListIpAddress(String[] values){
            this.ips = values;
        }

        /**
         * Returns the address at the cursor, or null once remove has stepped past the last one.
         */
        public String pick(){
            if(index >= 0 && index < ips.length){

                return ips[index];
            }
            return null;
        }
        /**
         * Advances the cursor by one. After the last address the cursor stays at ips.length, so
         * the list is exhausted with no wrap-around.
         */
        public void remove(){
            if(index >= 0 && index < ips.length){
                index++;
            }
        }
    }
}
