package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in for NativeActivity: the engine library is not loaded, so onCreate runs only
 * Activity.onCreate (NativeActivity's own needs a dex class loader and the .so).
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends org.robolectric.shadows.ShadowActivity {
    @RealObject private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // NativeActivity's own onCreate takes the window's surface and input queue; here neither
        // is taken.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
