/*
 * Single-method callback that is handed a list of result strings.
 */
package com.netease.unisdk.ngvoice2;

import java.util.List;

public interface SpeechToTextCallback {
    void onResult(List<String> results);
}
