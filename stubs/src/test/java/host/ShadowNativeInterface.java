package host;

import com.netease.neox.NativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for NativeInterface's callbacks: prints each one. */
@Implements(NativeInterface.class)
public class ShadowNativeInterface {
    @Implementation
    protected static void NativeOnNeoXWebViewCallback() {
        Engine.call("NativeOnNeoXWebViewCallback");
    }

    @Implementation
    protected static void NativeOnRegisterPushService(String devid) {
        Engine.call("NativeOnRegisterPushService", devid);
    }

    @Implementation
    protected static void NativeOnRingerMode(int ringerMode) {
        Engine.call("NativeOnRingerMode", ringerMode);
    }
}
