package host;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tv.danmaku.cc.media.player.IjkLibLoader;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

/**
 * Host stand-in for the native player (no decoding): the libraries' load is a no-op; prepare reads
 * the source's MP4 header (local file or loopback URL), picks the video decoder as the native player
 * does (with MediaCodec enabled it asks the Java codec selector, else or failing that it takes the
 * software decoder) and reports the picture size and prepared, then plays as the native player
 * does by default: the first frame is announced, and completion
 * comes when the clock has run the source's duration. Seek, pause and stop move that clock.
 */
@Implements(IjkMediaPlayer.class)
public class ShadowIjkMediaPlayer {
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static long nextId = 1;

    @RealObject private IjkMediaPlayer real;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private Object weakThis;
    private String source;
    private Mp4Info info;
    private boolean playing;
    private boolean mediaCodec;
    private long position;
    private long startedAt;

    @Implementation
    protected static void loadLibrariesOnce(IjkLibLoader libLoader) {}

    /** The player's stat reports go to the loopback address on the host (nothing listens there). */
    @Implementation
    protected static void native_init(boolean mediaCodec) {
        IjkMediaPlayer.setReportUrl("http://127.0.0.1:9/query?content=");
    }

    @Implementation
    protected void native_setup(Object self, boolean mediaCodec, int panorama) {
        weakThis = self;
        ReflectionHelpers.setField(real, "mNativeMediaPlayer", nextId++);
    }

    @Implementation
    protected void _setMediaCodecEnabled(boolean enabled) {
        mediaCodec = enabled;
    }

    @Implementation
    protected void _setDataSource(String path, String[] keys, String[] values) {
        source = path;
    }

    @Implementation
    protected void _prepareAsync() {
        info = source == null ? null : Mp4Info.of(source);
        if (info == null) {
            post(MEDIA_ERROR, -1004, 0);
            return;
        }
        position = 0;
        String codec = !mediaCodec || !info.hasVideo ? null : ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "onSelectCodec",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(String.class, "video/avc"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, MediaFormat.createVideoFormat("video/avc", info.width, info.height)));
        ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "OnVideoDecoderSelectedFromNative",
                ClassParameter.from(Object.class, weakThis),
                ClassParameter.from(String.class, codec != null ? "MediaCodec-" + codec : "avcodec-h264"),
                ClassParameter.from(int.class, codec != null ? 1 : 0));
        post(MEDIA_SET_VIDEO_SIZE, info.width, info.height);
        post(MEDIA_PREPARED, 0, 0);
        _start();
        handler.post(() -> IjkMediaPlayer.requestRedraw(weakThis));
    }

    @Implementation
    protected void _start() {
        if (info == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, Math.max(0, info.durationMs - position));
    }

    @Implementation
    protected void _pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Implementation
    protected void _stop() {
        playing = false;
        position = 0;
        handler.removeCallbacks(completion);
    }

    @Implementation
    protected void _reset(int panorama) {
        _stop();
        source = null;
        info = null;
    }

    @Implementation
    protected void _release() {
        _stop();
        ReflectionHelpers.setField(real, "mNativeMediaPlayer", 0L);
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected long getDuration() {
        return info == null ? 0 : info.durationMs;
    }

    @Implementation
    protected long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(getDuration(), position + SystemClock.uptimeMillis() - startedAt);
    }

    @Implementation
    protected void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, getDuration()));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, getDuration() - position);
        }
        post(MEDIA_SEEK_COMPLETE, 0, 0);
    }

    private void complete() {
        playing = false;
        position = getDuration();
        post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
