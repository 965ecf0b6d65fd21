package com.hyphenate.easeui.delegate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for EaseIMKit's adapter delegate (the Hyphenate UI kit, not runnable here): one kind of
 * row of a list. An adapter asks each delegate isForViewType for an item, then creates and binds
 * holders through the one that said yes.
 */
public abstract class EaseAdapterDelegate<T, VH extends RecyclerView.ViewHolder> {

    public boolean isForViewType(T item, int position) {
        return true;
    }

    /** tag: a sub-kind of row, for message delegates "send" or "receive". */
    public abstract VH onCreateViewHolder(ViewGroup parent, String tag);

    public void onBindViewHolder(VH holder, int position, T item) {
    }
}
