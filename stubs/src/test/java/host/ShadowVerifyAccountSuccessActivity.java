package host;

import com.netease.gl.glidentify.activity.VerifyAccountSuccessActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that VerifyAccountSuccessActivity loads (the load is a no-op on the host). */
@Implements(VerifyAccountSuccessActivity.class)
public class ShadowVerifyAccountSuccessActivity extends ShadowActivity {
}
