/*
 * Compiles a rule once and matches text wrapped in InterruptibleText, whose every character read
 * checks the thread's interrupt flag. matcher gives a stepwise Matcher, while matchers collects
 * all matches up front as fixed snapshots.
 */
package com.netease.environment.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * One review rule: a case-insensitive regular expression whose matching stops when the reviewing
 * thread is interrupted.
 */
public class Pattern {
    private final java.util.regex.Pattern pattern;

    public Pattern(String regex) {
        // UNICODE_CASE extends case folding beyond ASCII; a bad regex throws here, and
        // PatternLoader catches that per rule.
        pattern = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
    }

    public Matcher matcher(String text) {
        return new Matcher(pattern.matcher(new InterruptibleText(text)));
    }

    /** Every match in the text, in order. */
    public List<Matcher> matchers(String text) {
        List<Matcher> found = new ArrayList<>();
        java.util.regex.Matcher m = pattern.matcher(new InterruptibleText(text));
        while (m.find()) {
            found.add(new Matcher(m.toMatchResult()));
        }
        return found;
    }

    /** Text that ends a running match once its thread is interrupted. */
    private static final class InterruptibleText implements CharSequence {
        private final CharSequence text;

        InterruptibleText(CharSequence text) {
            this.text = text;
        }

        public char charAt(int index) {
            // The regex engine reads through charAt, so an interrupt ends even a long backtracking
            // search at its next read. The flag stays set, since isInterrupted does not clear it.
            if (Thread.currentThread().isInterrupted()) {
                throw new IllegalStateException("review interrupted");
            }
            return text.charAt(index);
        }

        public int length() {
            return text.length();
        }

        public CharSequence subSequence(int start, int end) {
            // Wrapped too, so reads through a subsequence are still checked.
            return new InterruptibleText(text.subSequence(start, end));
        }

        public String toString() {
            return text.toString();
        }
    }
}
