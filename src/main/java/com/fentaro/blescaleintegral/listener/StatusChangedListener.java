/*
 * Callback without arguments, run when a status changes.
 */
package com.fentaro.blescaleintegral.listener;

public interface StatusChangedListener {
    void onStatusChanged();
}
