package host;

import com.netease.neox.NeoXClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for NeoXClient's native: prints the call. */
@Implements(NeoXClient.class)
public class ShadowNeoXClient extends ShadowNativeActivity {
    @Implementation
    protected static void NativeOnResume() {
        Engine.call("NativeOnResume");
    }
}
