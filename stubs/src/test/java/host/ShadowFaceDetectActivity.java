package host;

import com.netease.gl.glidentify.activity.FaceDetectActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that FaceDetectActivity loads (the load is a no-op on the host). */
@Implements(FaceDetectActivity.class)
public class ShadowFaceDetectActivity extends ShadowActivity {
}
