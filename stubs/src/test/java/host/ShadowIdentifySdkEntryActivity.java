package host;

import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for the engine library that IdentifySdkEntryActivity loads (the load is a no-op on the host). */
@Implements(IdentifySdkEntryActivity.class)
public class ShadowIdentifySdkEntryActivity extends ShadowActivity {
}
