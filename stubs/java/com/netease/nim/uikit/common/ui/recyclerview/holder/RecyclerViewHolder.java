package com.netease.nim.uikit.common.ui.recyclerview.holder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the NIM UI kit's item binder (not served by any registry). BaseMultiItemQuickAdapter
 * makes one per row view, of the class given to addItemType for the row's type, through a public
 * constructor taking the adapter (one parameter whose type the adapter is an instance of, e.g.
 * {@code public MyHolder(BaseMultiItemQuickAdapter adapter) { super(adapter); }}), and calls
 * convert each time the row is bound.
 *
 * @param <T> the adapter
 * @param <V> the row holder the adapter creates (BaseViewHolder or its subclass)
 * @param <K> the item type
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.Adapter, V extends BaseViewHolder, K> {

    private final T adapter;

    public RecyclerViewHolder(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    /** Binds the item at position to the row; isScrolling is true while the list is moving. */
    public abstract void convert(V holder, K data, int position, boolean isScrolling);
}
