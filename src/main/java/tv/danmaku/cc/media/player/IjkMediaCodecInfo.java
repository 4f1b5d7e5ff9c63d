/*
 * Ranks a platform MediaCodecInfo by the prefix of its lowercased component name, then wraps it
 * with that rank and the given MIME type. setupCandidate returns null for null codec info or for a
 * null or empty name.
 */
package tv.danmaku.cc.media.player;

import android.media.MediaCodecInfo;

import java.util.Locale;

/**
 * A decoder candidate with a rank: the native player takes the best-ranked hardware decoder and
 * refuses one ranked below RANK_LAST_CHANCE.
 */
public class IjkMediaCodecInfo {
    public static final int RANK_MAX = 1000;
    public static final int RANK_TESTED = 800;
    public static final int RANK_ACCEPTABLE = 700;
    public static final int RANK_LAST_CHANCE = 600;
    public static final int RANK_SECURE = 300;
    public static final int RANK_SOFTWARE = 200;
    public static final int RANK_NON_STANDARD = 100;
    public static final int RANK_NO_SENSE = 0;

    public MediaCodecInfo mCodecInfo;
    public int mRank = 0;
    public String mMimeType;

    /**
     * Software decoders (Android's own, ffmpeg wrappers) rank low, secure ones lower still; a
     * vendor hardware decoder ranks acceptable, and one of the well-known chip makers tested.
     */
    public static IjkMediaCodecInfo setupCandidate(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null)
            return null;
        String name = codecInfo.getName();
        if (name == null || name.isEmpty())
            return null;
        // Locale.US keeps lowercasing independent of the device locale, so the ASCII prefix checks
        // below still match under locales with special casing rules.
        name = name.toLowerCase(Locale.US);

        int rank;
        // The first matching branch wins. A name outside the omx. and c2. families ranks 100 even
        // if it ends in .secure. A software name such as c2.android.x.secure ranks 200, not 300,
        // because the software test runs before the secure test. omx.pv has no trailing dot, so
        // every name starting with those letters counts as software.
        if (!name.startsWith("omx.") && !name.startsWith("c2.")) {
            rank = RANK_NON_STANDARD;
        } else if (name.startsWith("omx.google.") || name.startsWith("c2.android.") || name.startsWith("c2.google.")
                || name.startsWith("omx.ffmpeg.") || name.startsWith("omx.avcodec.") || name.startsWith("omx.pv")) {
            rank = RANK_SOFTWARE;
        } else if (name.endsWith(".secure")) {
            rank = RANK_SECURE;
        } else if (name.startsWith("omx.qcom.") || name.startsWith("c2.qti.") || name.startsWith("omx.exynos.")
                || name.startsWith("c2.exynos.") || name.startsWith("omx.mtk.") || name.startsWith("c2.mtk.")
                || name.startsWith("omx.hisi.") || name.startsWith("omx.nvidia.") || name.startsWith("omx.intel.")) {
            rank = RANK_TESTED;
        } else {
            rank = RANK_ACCEPTABLE;
        }

        IjkMediaCodecInfo candidate = new IjkMediaCodecInfo();
        candidate.mCodecInfo = codecInfo;
        candidate.mRank = rank;
        candidate.mMimeType = mimeType;
        return candidate;
    }
}
