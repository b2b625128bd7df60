/*
 * Callback that hands over a token string to its receiver.
 */
package com.fentaro.blescaleintegral.listener;

public interface GCMTokenListner {
    void getGCMToken(String token);
}
