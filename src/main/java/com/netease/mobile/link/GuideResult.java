/*
 * FlowTask fills this holder and MobileLinkActivity's GuideResultCallback uses it to pick the
 * first page.
 */
package com.netease.mobile.link;

/**
 * Result of the first task of a flow: config and binding state, both already copied into the
 * session.
 */
public final class GuideResult {
    public ConfigResponse config;
    public QueryBindResult query;
}
