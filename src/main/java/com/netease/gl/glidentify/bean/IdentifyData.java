/*
 * Holds the identity and request context for a verification call. An instance is built through the
 * nested Builder or copied from another instance with from. needCheckChannel becomes true through
 * Builder.setChannel, and from carries the flag across copies. ext holds extra key-value data
 * converted from JSON.
 */
package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyData {
    public String token, channel, account, appKey;

    public boolean isNeedCheckChannel() {
        return needCheckChannel;
    }

    private boolean needCheckChannel;

    public Source source;
    public BusinessType businessType;
    public long timestamp;

    public Map<String, Object> ext;

    public IdentifyData(){
        this.needCheckChannel = false;
        this.ext = new HashMap<String, Object>();
    }

    /**
     * Overwrites every field from data. Passing null resets the object instead: timestamp is set
     * to -1, and ext is emptied rather than replaced.
     */
    public void from(IdentifyData data){
        if(null == data){
            this.token = null;
            this.account = null;
            this.businessType = null;
            this.appKey = null;
            this.timestamp = -1;
            this.source = null;
            this.needCheckChannel = false;
            this.channel = null;
            if(null != this.ext)
                this.ext.clear();
        }
        else{
            this.token = data.token;
            this.account = data.account;
            this.businessType = data.businessType;
            this.source = data.source;
            this.appKey = data.appKey;
            this.timestamp = data.timestamp;
            this.channel = data.channel;
            this.needCheckChannel = data.isNeedCheckChannel();

            if(null == this.ext)
                this.ext = new HashMap<String, Object>();

            // ext receives the other object's entries in its own map, but the values themselves
            // are shared, so a mutable value changes in both objects.
            this.ext.clear();
            if(null != data.ext){
                try {
                    this.ext.putAll(data.ext);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Each setter writes straight into one IdentifyData and returns the builder for chaining.
     */
    public static class Builder{

        private IdentifyData data;

        public Builder(){
            data = new IdentifyData();
        }

        public Builder setToken(String token){
            data.token = token;
            return this;
        }
        /**
         * Inside this class, only this setter sets needCheckChannel to true. Assigning the public
         * channel field directly leaves the flag false.
         */
        public Builder setChannel(String channel){
            data.channel = channel;
            data.needCheckChannel = true;
            return this;
        }
        public Builder setAccount(String account){
            data.account = account;
            return this;
        }

        public Builder setBusinessType(BusinessType businessType){
            data.businessType = businessType;
            return this;
        }

        public Builder setSource(Source source){
            data.source = source;
            return this;
        }
        public Builder setAppKey(String appKey){
            data.appKey = appKey;
            return this;
        }

        public Builder setTimestamp(long timestamp){
            data.timestamp = timestamp;
            return this;
        }

        /**
         * A null ext leaves earlier entries in place. A non-null one clears them first, so ext
         * holds only the last object's keys. A failure in jsonObject2Map leaves ext empty.
         */
        public Builder setExt(JSONObject ext){
            if(null != ext) {
                if(null == data.ext)
                    data.ext = new HashMap<String, Object>();

                data.ext.clear();
                try{
                    Map<String, Object> temp = JsonOrgUtils.jsonObject2Map(ext);
                    if(null != temp)
                        data.ext.putAll(temp);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
            return this;
        }

        /**
         * Returns the same instance every time, so setters called after build still change the
         * object already handed out.
         */
        public IdentifyData build(){
            return data;
        }

    }
}
