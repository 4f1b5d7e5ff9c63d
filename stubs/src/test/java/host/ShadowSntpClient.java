package host;

import com.netease.ntunisdk.core.network.SntpClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host stand-in for SntpClient's native NTP request: no time server is reached; the device clock is the answer. */
@Implements(SntpClient.class)
public class ShadowSntpClient {
    @Implementation
    protected long requestNtpTime() {
        return System.currentTimeMillis();
    }
}
