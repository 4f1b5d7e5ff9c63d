package host;

import com.netease.cc.cclivedatasdk.CCLiveDataSdk;
import com.netease.ntunisdk.base.SdkMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Host stand-in for the live data library (its data service is the loopback feed that the SDK prop
 * CC_FEED_HOST names, CCLiveFeed): the load is a no-op, a control command goes to the feed and its
 * answer is returned, a read returns the feed's latest data. An unreachable feed throws, which
 * CCLiveDataSdk answers with -88 or "".
 */
@Implements(CCLiveDataSdk.class)
public class ShadowCCLiveDataSdk {
    @Implementation
    protected static int jniControl(String args) throws IOException {
        return Integer.parseInt(feed("/live/control", args.getBytes(StandardCharsets.UTF_8)));
    }

    @Implementation
    protected static String jniGetData() throws IOException {
        return feed("/live", null);
    }

    private static String feed(String path, byte[] body) throws IOException {
        String url = SdkMgr.getInst().getPropStr("CC_FEED_HOST", "") + path;
        return new String(LoopbackHttp.send(LoopbackHttp.open(url), body == null ? "GET" : "POST", null, body, 0, 0).body,
                StandardCharsets.UTF_8);
    }
}
