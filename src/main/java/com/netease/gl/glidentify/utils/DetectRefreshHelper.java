/*
 * Reduces a batch of integers to its last element, returning -1 when the batch is null or empty.
 */
package com.netease.gl.glidentify.utils;

import java.util.List;

public class DetectRefreshHelper extends NotifyHelper<Integer, Integer> {
    public DetectRefreshHelper(long delay) {
        super(delay);
    }

    @Override
    public Integer process(List<Integer> value) {
        if(value == null || value.size() == 0) {
            return -1;
        }
        return value.get(value.size() - 1);
    }
}
