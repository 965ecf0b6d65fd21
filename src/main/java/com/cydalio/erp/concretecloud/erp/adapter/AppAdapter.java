package com.cydalio.erp.concretecloud.erp.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 带数据列表的适配器
 */
public abstract class AppAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    private List<T> mDataSet = new ArrayList<>();

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Routed through getCount, so a subclass changing getCount also changes what RecyclerView
        // sees.
        return getCount();
    }

    public int getCount() {
        return mDataSet.size();
    }

    public T getItem(int position) {
        // An index outside 0..getCount()-1 throws.
        return mDataSet.get(position);
    }

    /**
     * The list itself is kept (not copied); null means empty.
     */
    public void setData(List<T> data) {
        mDataSet = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mDataSet.add(item);
        // The new item is last, so only that position is refreshed.
        notifyItemInserted(mDataSet.size() - 1);
    }

    public void removeItem(T item) {
        // Matches by equals and removes only the first equal item; an item not held is ignored.
        int index = mDataSet.indexOf(item);
        if (index != -1) {
            mDataSet.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Drops the list rather than clearing it, so a list given to setData stays as it was.
     */
    public void clearData() {
        mDataSet = new ArrayList<>();
        notifyDataSetChanged();
    }
}
