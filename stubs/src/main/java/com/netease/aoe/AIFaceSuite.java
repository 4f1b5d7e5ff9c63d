package com.netease.aoe;

/**
 * Stand-in for the face SDK (native face detection on the camera texture): plain, it reports one
 * face, looking straight on, inside the given face rect of every frame.
 */
public class AIFaceSuite {
    private boolean released;

    public String getVersion() {
        return "1.4.5";
    }

    /**
     * The face found in the frame, or null after release.
     */
    public FaceStatus detect(int texture, int width, int height, int rotation, boolean front, float[] faceRect) {
        if (released) {
            return null;
        }
        FaceStatus status = new FaceStatus();
        status.headpose = new float[]{0f, 0f, 0f};
        status.speed = 0f;
        status.face_score = 1f;
        status.current_face_status = 0;
        return status;
    }

    public void release() {
        released = true;
    }
}
