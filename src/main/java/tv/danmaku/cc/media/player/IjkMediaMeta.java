/*
 * Wraps the Bundle as given, without reading any keys. parse returns null for a null Bundle, so
 * callers must check the result.
 */
package tv.danmaku.cc.media.player;

import android.os.Bundle;

/**
 * The stream meta the native player reports as a Bundle.
 */
public class IjkMediaMeta {
    public Bundle mMediaMeta;

    public static IjkMediaMeta parse(Bundle mediaMeta) {
        if (mediaMeta == null)
            return null;
        IjkMediaMeta meta = new IjkMediaMeta();
        meta.mMediaMeta = mediaMeta;
        return meta;
    }
}
