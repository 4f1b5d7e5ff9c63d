package host;

import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the live data library (its data service cannot be reached): the load is a
 * no-op, a control command is taken (0) and no live data has arrived ("").
 */
@Implements(CCLiveDataSdk.class)
public class ShadowCCLiveDataSdk {
    @Implementation
    protected static int jniControl(String args) {
        return 0;
    }

    @Implementation
    protected static String jniGetData() {
        return "";
    }
}
