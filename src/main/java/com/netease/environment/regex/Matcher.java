/*
 * Wraps either a live java.util.regex.Matcher, where find advances and snapshots each match, or
 * one stored MatchResult, where find is always false. start, end and group read the snapshot, so
 * on the live form call them only after find returned true.
 */
package com.netease.environment.regex;

import java.util.regex.MatchResult;

/**
 * A match of a review rule: either a running search (find) or one found match.
 */
public class Matcher {
    private final java.util.regex.Matcher search;
    private MatchResult current;

    Matcher(java.util.regex.Matcher search) {
        this.search = search;
    }

    Matcher(MatchResult result) {
        this.search = null;
        this.current = result;
    }

    public boolean find() {
        if (search == null || !search.find()) {
            return false;
        }
        current = search.toMatchResult();
        return true;
    }

    public int start() {
        return current.start();
    }

    public int end() {
        return current.end();
    }

    public String group() {
        return current.group();
    }
}
