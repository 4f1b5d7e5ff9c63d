/*
 * Holds the callbacks a player fires for playback events, and gives subclasses final notify
 * methods that call a callback only when one is registered. The setters store one listener per
 * event, resetListeners clears all ten, and attachListeners hands seven of them to another player
 * so that its events reach the same receivers. Subclasses supply getPlayableDuration and call the
 * notify methods as events happen.
 */
package tv.danmaku.cc.media.player;

public abstract class SimpleMediaPlayer extends BaseMediaPlayer implements IMediaPlayer{

    /**
     * Each field holds at most one listener; a new setter call replaces the old one, and null
     * means that event is dropped.
     */
    private OnPreparedListener      mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener    mOnCompletionListener;
    private OnSeekCompleteListener  mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener         mOnErrorListener;
    private OnInfoListener          mOnInfoListener;

    /**
     * attachListeners does not pass these three on, so they fire only from this object's own
     * notify calls.
     */
    private OnCaptureCompleteListener mOnCaptureCompleteListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnFileSaveListener mOnFileSaveListener;

    /**
     * Copies the listener references as they are now, so a listener set here after the call is not
     * seen by mp; null fields are passed through as null.
     */
    public void attachListeners(IMediaPlayer mp){

        mp.setOnPreparedListener(mOnPreparedListener);
        mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mp.setOnCompletionListener(mOnCompletionListener);
        mp.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mp.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mp.setOnErrorListener(mOnErrorListener);
        mp.setOnInfoListener(mOnInfoListener);
    }

    @Override
    public abstract long        getPlayableDuration();


    protected final void        notifyOnBufferingUpdate(int percent){
        if(mOnBufferingUpdateListener != null)
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
    }
    /**
     * The pixel array goes to the listener as given; its length is not checked against width and
     * height here.
     */
    protected final void        notifyOnCaptureComplete(int width, int height, int[] data){
        if(mOnCaptureCompleteListener != null)
            mOnCaptureCompleteListener.onCaptureComplete(this, width, height, data);
    }
    protected final void        notifyOnCompletion(){
        if(mOnCompletionListener != null)
            mOnCompletionListener.onCompletion(this);
    }
    /**
     * Returns the listener's answer, or false when none is registered, so the caller can tell
     * whether the error was handled.
     */
    protected final boolean     notifyOnError(int what, int extra){
        boolean defaultError = false;
        if(mOnErrorListener != null)
            defaultError = mOnErrorListener.onError(this, what, extra);
        return defaultError;
    }
    /**
     * Unlike the other notifications, the player itself is not passed to this listener, only the
     * code.
     */
    protected final void        notifyOnFileSave(int what) {
        if(mOnFileSaveListener != null)
            mOnFileSaveListener.onFileSave(what);
    }
    /**
     * Same contract as notifyOnError: false unless a registered listener returns true.
     */
    protected final boolean     notifyOnInfo(int what, int extra){
        boolean defaultInfo = false;
        if(mOnInfoListener != null)
            defaultInfo = mOnInfoListener.onInfo(this, what, extra);
        return defaultInfo;
    }
    protected final void        notifyOnPrepared(){
        if(mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(this);
    }
    protected final void notifyOnSeekComplete() {
        if(mOnSeekCompleteListener != null)
            mOnSeekCompleteListener.onSeekComplete(this);
    }

    protected final void  notifyOnTimedText(String text) {
        if(mOnTimedTextListener != null)
            mOnTimedTextListener.onTimedText(this, text);
    }

    /**
     * The aspect-ratio numerator and denominator are handed on unchanged, so a listener that
     * divides them must guard against a zero denominator itself.
     */
    protected final void  notifyOnVideoSizeChanged(int width, int height, int sar_num, int sar_den){
        if(mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sar_num, sar_den);
    }

    /**
     * Clears all ten listeners, including the three attachListeners does not copy; afterwards
     * every notify method does nothing, and the two boolean ones return false.
     */
    public void resetListeners() {
        mOnPreparedListener       = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener     = null;
        mOnSeekCompleteListener   = null;
        mOnVideoSizeChangedListener   = null;
        mOnErrorListener          = null;
        mOnInfoListener           = null;

        mOnCaptureCompleteListener = null;
        mOnTimedTextListener = null;
        mOnFileSaveListener = null;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public final void setOnCaptureCompleteListener(OnCaptureCompleteListener listener) {
        mOnCaptureCompleteListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnFileSaveListener(OnFileSaveListener listener) {
        mOnFileSaveListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

}
