/*
 * Callback asking to move to the fragment at an index.
 */
package com.fentaro.blescaleintegral.listener;

public interface OnMoveFragmentListener {
    void onMove(int index);
}
