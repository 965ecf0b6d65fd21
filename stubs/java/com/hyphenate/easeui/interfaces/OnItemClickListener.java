package com.hyphenate.easeui.interfaces;

import android.view.View;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): a tap on a list row.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
