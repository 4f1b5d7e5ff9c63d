/*
 * Download kinds, each paired with its lowercase string form in value.
 */
package com.dev.downloader.constant;

public enum DownloadType {
    Other("other"),
    Patch("patch"),
    List("list"),
    Update("update"),
    Gdl("gdl"),
    Gph("gph"),
    Gsf("gsf");

    public final String value;

    DownloadType(String value) {
        this.value = value;
    }
}
