package host;

import com.netease.ntunisdk.application.NtSdkApplication;
import com.netease.ntunisdk.uas.r.Rt;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the engine library that NtSdkApplication loads (the load is a no-op on the
 * host) and for its Rt.initRt, which prints the call.
 */
@Implements(NtSdkApplication.class)
public class ShadowNtSdkApplication extends org.robolectric.shadows.ShadowApplication {
    @Implements(Rt.class)
    public static class ShadowRt {
        @Implementation
        protected static void initRt(Context context) {
            Engine.call("initRt", context.getPackageName());
        }
    }
}
