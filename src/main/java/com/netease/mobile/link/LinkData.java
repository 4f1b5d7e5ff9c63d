/*
 * A page's class name and back target are fixed at construction. The result fields (url, title,
 * result, number, ticket) stay writable for whatever the page carries.
 */
package com.netease.mobile.link;

/**
 * One page of a flow: its class, its cache name, the name of the page the back button returns
 * to, and what it carries.
 */
public final class LinkData {
    public final PageType type;
    public final String pageClass;
    public final String pageName;
    public final String backKey;
    public final LinkCallback2 callback;
    public String url;
    public String title;
    public int result;
    public String number;
    public String ticket;

    public LinkData(PageType type, String pageClass, String from, LinkCallback2 callback) {
        this.type = type;
        this.pageClass = pageClass;
        // The short class name, used as the cache key. For example, "a.b.GuidePage" gives
        // "GuidePage". A name with no dot gives the whole string, because lastIndexOf returns -1.
        this.pageName = pageClass.substring(pageClass.lastIndexOf('.') + 1);
        // Back navigation looks this key up in the page cache. A null key, or one with no cached
        // page, makes back close the flow.
        this.backKey = from;
        this.callback = callback;
    }
}
