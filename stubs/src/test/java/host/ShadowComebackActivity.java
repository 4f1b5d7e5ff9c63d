package host;

import com.netease.ntunisdk.kas.ComebackActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for androidmainruns, which the keep-alive tap target loads (the load is a no-op on the host). */
@Implements(ComebackActivity.class)
public class ShadowComebackActivity extends ShadowActivity {
}
