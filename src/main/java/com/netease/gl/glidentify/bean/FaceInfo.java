/*
 * Gathers face-tracking measurements for one session and serializes them to one JSON string: a
 * base image, per-action frames and per-lighting frames. The nested FaceActionInfo and
 * FaceLightingInfo copy primitive arrays and FaceStatus fields into boxed lists when constructed,
 * and each renders itself with toJsonObject. FaceInfo.toJson puts those results into a snake_case
 * document together with device and video metadata. The lighting type adds a name, an RGB triple
 * and a timestamp, while only the action type writes face_status in its own JSON.
 */
package com.netease.gl.glidentify.bean;

import com.netease.aoe.FaceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceInfo {
    public FaceLightingInfo baseInfo;
    public Map<String, FaceActionInfo> faceActionInfo;
    public Map<String, FaceLightingInfo> faceLightingInfo;
    public String time;
    public int os;
    public String osVersion;
    public String machine;
    public String version;
    public int videoWidth;
    public int videoHeight;
    public List<String> optimalFrameList;

    /**
     * Returns the empty string if building the document throws. Otherwise it returns all the
     * top-level keys, plus each of the three sections whose source field is non-null.
     */
    public String toJson(){
        String toJsonStr = "";
        try{
            Map<String, Object> result = new HashMap<>();
            result.put("time", time);
            result.put("os", os);
            result.put("os_version", osVersion);
            result.put("machine", machine);
            result.put("version", version);
            result.put("video_width", videoWidth);
            result.put("video_height", videoHeight);
            result.put("optimal_frame_num", optimalFrameList);

            if (baseInfo != null){
                // Setting name to null changes the baseInfo object itself, not a copy, and the key
                // is then also removed from the JSON. face_status is added by hand because
                // FaceLightingInfo.toJsonObject does not write it.
                baseInfo.name = null;
                JSONObject json = baseInfo.toJsonObject();
                json.remove("name");
                json.put("face_status", baseInfo.faceStatus);
                result.put("base_image", json);
            }

            if (faceActionInfo != null) {
                JSONObject json = new JSONObject();
                // Null keys are skipped, and each entry has its own try block. An entry that
                // throws, such as one with a null value, is left out while the rest are still
                // written.
                for (String key : faceActionInfo.keySet()) {
                    if (key != null) {
                        try {
                            JSONObject inJson = faceActionInfo.get(key).toJsonObject();
                            if (inJson != null) {
                                json.put(key, inJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                result.put("face_action_info_list", json);
            }

            if (faceLightingInfo != null) {
                JSONObject json = new JSONObject();
                // Same per-entry rule as the action map above.
                for (String key : faceLightingInfo.keySet()) {
                    if (key != null) {
                        try {
                            JSONObject inJson = faceLightingInfo.get(key).toJsonObject();
                            if (inJson != null) {
                                json.put(key, inJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                result.put("face_lighting_info_list", json);
            }

            JSONObject resultJson = new JSONObject(result);
            toJsonStr = resultJson.toString();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return toJsonStr;
    }

    /**
     * Holds one frame's face measurements for an action check: landmarks, head pose and face
     * rectangle as boxed float lists, plus speed, score and status scalars.
     */
    public static class FaceActionInfo {
        public List<Float> faceLandMarks;
        public List<Float> headPose;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;

        /**
         * faceStatus must be non-null because its fields are read unconditionally. A null array
         * argument or a null headpose leaves that list null; a three-element headpose becomes a
         * three-element list.
         */
        public FaceActionInfo(FaceStatus faceStatus, float[] faceLandMarks, float[] faceRect) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float h : faceStatus.headpose) {
                    this.headPose.add(h);
                }
            }

            if (faceLandMarks != null) {
                this.faceLandMarks = new ArrayList<>(faceLandMarks.length);
                for (float h : faceLandMarks) {
                    this.faceLandMarks.add(h);
                }
            }

            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float h : faceRect) {
                    this.faceRect.add(h);
                }
            }

            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;
        }

        /**
         * Builds a new JSONObject from a HashMap on each call, so the output keys are snake_case
         * whatever the field names are.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("face_status", faceStatus);
            JSONObject json = new JSONObject(map);
            return json;
        }
    }

    /**
     * Holds the same measurements as FaceActionInfo, plus a name, an RGB colour and a timestamp
     * for one lighting frame.
     */
    public static class FaceLightingInfo {
        public String name;
        public List<Integer> rgb;
        public List<Float> faceLandMarks;
        public List<Float> headPose;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;
        public long timeStamp;


        public FaceLightingInfo(String name, RgbItem rgbItem, FaceStatus faceStatus, float[] faceLandMarks, float[] faceRect, long timeStamp) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float h : faceStatus.headpose) {
                    this.headPose.add(h);
                }
            }

            if (faceLandMarks != null) {
                this.faceLandMarks = new ArrayList<>(faceLandMarks.length);
                for (float h : faceLandMarks) {
                    this.faceLandMarks.add(h);
                }
            }

            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float h : faceRect) {
                    this.faceRect.add(h);
                }
            }

            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;
            this.name = name;

            // A null rgbItem leaves rgb null. Otherwise the list holds r, g and b in that order.
            if (rgbItem != null) {
                this.rgb = new ArrayList<>(3);
                this.rgb.add(rgbItem.r);
                this.rgb.add(rgbItem.g);
                this.rgb.add(rgbItem.b);
            }

            this.timeStamp = timeStamp;
        }

        /**
         * face_status is not written here. FaceInfo.toJson adds it only for baseInfo.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("rgb", rgb);
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("timestamp", timeStamp);
            JSONObject json = new JSONObject(map);
            return json;
        }
    }
}
