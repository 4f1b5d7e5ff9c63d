package host;

import com.netease.ntunisdk.core.skins.SkinSecurity;

import org.robolectric.annotation.Implements;

/** Host stand-in for SkinSecurity's native library: the native skin-file check passes no file. */
@Implements(SkinSecurity.class)
public class ShadowSkinSecurity {
}
