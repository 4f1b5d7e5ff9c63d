package host;

import com.netease.gl.glidentify.activity.VerifyAccountRetryActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that VerifyAccountRetryActivity loads (the load is a no-op on the host). */
@Implements(VerifyAccountRetryActivity.class)
public class ShadowVerifyAccountRetryActivity extends ShadowActivity {
}
