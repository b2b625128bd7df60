/*
 * Callbacks for an item's tap, delete and long press, by position.
 */
package com.fentaro.blescaleintegral.listener;

public interface CustomItemClickListener {
    void OnItemClick(int position);

    void OnDeleteClick(int position);

    void OnItemLongPress(int position);
}
