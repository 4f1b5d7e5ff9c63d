package host;

import com.netease.gl.glidentify.activity.LoopUploadActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that LoopUploadActivity loads (the load is a no-op on the host). */
@Implements(LoopUploadActivity.class)
public class ShadowLoopUploadActivity extends ShadowActivity {
}
