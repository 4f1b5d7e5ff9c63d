package host;

import com.netease.gl.glidentify.activity.ParentSmsVerifyActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that ParentSmsVerifyActivity loads (the load is a no-op on the host). */
@Implements(ParentSmsVerifyActivity.class)
public class ShadowParentSmsVerifyActivity extends ShadowActivity {
}
