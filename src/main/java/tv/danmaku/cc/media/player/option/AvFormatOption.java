/*
 * A name/value pair, both strings, supplied by each implementing option.
 */
package tv.danmaku.cc.media.player.option;

/**
 * A named avformat option for the native player.
 */
public interface AvFormatOption {
    String getName();

    String getValue();
}
