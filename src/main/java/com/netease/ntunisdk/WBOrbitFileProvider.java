package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

/**
 * The file provider (authority &lt;package&gt;.WBOrbit.fileprovider) that hands a downloaded APK
 * to the installer.
 */
public class WBOrbitFileProvider extends FileProvider {
}
