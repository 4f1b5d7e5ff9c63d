package host;

import com.netease.neox.NXLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for the engine's log: prints each message. */
@Implements(NXLog.class)
public class ShadowNXLog {
    @Implementation
    protected static void NativeLogError(String msg) {
        System.out.println("NXLog E " + msg);
    }

    @Implementation
    protected static void NativeLog(int level, String msg) {
        System.out.println("NXLog " + level + " " + msg);
    }

    @Implementation
    protected static void NativeLogWarning(String msg) {
        System.out.println("NXLog W " + msg);
    }
}
