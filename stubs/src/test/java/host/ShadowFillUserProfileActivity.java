package host;

import com.netease.gl.glidentify.activity.FillUserProfileActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that FillUserProfileActivity loads (the load is a no-op on the host). */
@Implements(FillUserProfileActivity.class)
public class ShadowFillUserProfileActivity extends ShadowActivity {
}
