package com.netease.aoe;

/**
 * Stand-in for the face SDK's per-frame result: head pose, motion, score and status (0 = a usable
 * face).
 */
public class FaceStatus {
    public float[] headpose;
    public float speed;
    public float face_score;
    public int current_face_status;
}
