package host;

import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx2;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx3;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in for androidmainruns, which the GM page activities load (the load is a no-op on the host). */
@Implements(GMWebviewActivityEx.class)
public class ShadowGMWebviewActivityEx extends ShadowActivity {
    @Implements(GMWebviewActivityEx2.class)
    public static class ShadowEx2 extends ShadowActivity {
    }

    @Implements(GMWebviewActivityEx3.class)
    public static class ShadowEx3 extends ShadowActivity {
    }
}
