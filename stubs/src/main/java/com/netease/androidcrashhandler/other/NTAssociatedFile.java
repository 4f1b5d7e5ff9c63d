package com.netease.androidcrashhandler.other;

/** Stand-in for the crash kit's report file: a name with its text, or the path of a file to send. */
public class NTAssociatedFile {
    public final String name;
    public final String content;
    public final String path;
    public final String feature;

    public NTAssociatedFile(String name, String content, String path, String feature) {
        this.name = name;
        this.content = content;
        this.path = path;
        this.feature = feature;
    }
}
