package host;

import com.netease.ntunisdk.core.logs.Logger;

import org.robolectric.annotation.Implements;

/** Host stand-in for Logger's native library: the debug-toggle lookup finds none (debug off). */
@Implements(Logger.class)
public class ShadowLogger {
}
