package host;

import com.netease.gl.glidentify.activity.WebActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that WebActivity loads (the load is a no-op on the host). */
@Implements(WebActivity.class)
public class ShadowWebActivity extends ShadowActivity {
}
