/*
 * Callback for a resize: success flag and result path.
 */
package com.fentaro.blescaleintegral.listener;

public interface ResizeResultListener {
    void onResult(boolean isSuccess, String resultPath);
}
