/*
 * Pluggable loader; the declared errors signal a library that cannot be loaded.
 */
package tv.danmaku.cc.media.player;

/**
 * Loads one of the player's native libraries.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
