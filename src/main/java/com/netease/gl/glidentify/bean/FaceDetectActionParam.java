/*
 * Parses a JSON settings string for a face-action detection step into public fields. build starts
 * from the constructor defaults and overwrites them from the JSON, and getSDKParams turns the
 * parsed list into a float[].
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActionParam {

    /**
     * Static but not final, so assigning it elsewhere changes the placeholder value for every
     * object created afterwards.
     */
    public static int EMPTY_VALUE = -9999;

    public int currentFaceAction;
    public int faceActionMaxTime;
    public List<Float> SDKParams;
    public int sendImageTopK;
    public boolean uploadVideo;

    public FaceDetectActionParam(){
        faceActionMaxTime = 30;
        currentFaceAction = EMPTY_VALUE;
        SDKParams = new ArrayList<Float>();
        sendImageTopK = -1;
    }

    public static FaceDetectActionParam build(String info){
        FaceDetectActionParam createObj = new FaceDetectActionParam();
        if(!TextUtils.isEmpty(info)){
            JSONObject infoJson = JsonOrgUtils.createJsonObject(info);
            if (null != infoJson) {
                // These three reads have no has() check, so any non-empty parsed JSON replaces the
                // constructor defaults with whatever getInt returns for a missing key.
                createObj.currentFaceAction = JsonOrgUtils.getInt(infoJson, "currentFaceAction");
                createObj.sendImageTopK = JsonOrgUtils.getInt(infoJson, "sendImageTopK");
                createObj.faceActionMaxTime = JsonOrgUtils.getInt(infoJson, "faceActionMaxTime");
                JSONArray SDKParams = JsonOrgUtils.getJsonArray(infoJson, "SDKParams");
                // An exception here is caught and printed. Floats added before it stay in the
                // list, and uploadVideo is still read below.
                try{
                    for(int i = 0; i < SDKParams.length(); i++) {
                        double paramsDouble = SDKParams.getDouble(i);
                        createObj.SDKParams.add((float)paramsDouble);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                createObj.uploadVideo = JsonOrgUtils.getBoolean(infoJson, "uploadVideo");
            }
        }
        return createObj;
    }

    /**
     * Unboxes into a new array, so [0.5, 1.0] gives {0.5f, 1.0f}, and an empty list gives a
     * zero-length array.
     */
    public float[] getSDKParams(){
        float[] floats = new float[SDKParams.size()];
        for(int i=0; i<SDKParams.size(); i++){
            floats[i] = SDKParams.get(i);
        }
        return floats;
    }

    @Override
    public String toString() {
        return "FaceDetectActionParam{" +
                ", currentFaceAction=" + currentFaceAction +
                ", faceActionMaxTime=" + faceActionMaxTime +
                ", sendImageTopK=" + sendImageTopK +
                ", uploadVideo=" + uploadVideo +
                '}';
    }
}
