/*
 * Tap and long-press callbacks for list rows, given view and position.
 */
package com.brivoza.videodownloader.listener;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
