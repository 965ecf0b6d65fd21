package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.easeui.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseIMKit's list adapter (the Hyphenate UI kit, not runnable here): a list of items
 * bound by the subclass's holders, row taps to an OnItemClickListener, and, when the list is empty
 * and the subclass names an empty layout, one row showing that layout.
 */
public abstract class EaseBaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<EaseBaseRecyclerViewAdapter.ViewHolder> {

    private static final int VIEW_TYPE_EMPTY = -1;

    public Context mContext;
    protected List<T> mData = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public abstract ViewHolder getViewHolder(ViewGroup parent, int viewType);

    /** A layout shown when there are no items; 0 for none. */
    public int getEmptyLayoutId() {
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == VIEW_TYPE_EMPTY) {
            return new ViewHolder<T>(LayoutInflater.from(mContext).inflate(getEmptyLayoutId(), parent, false)) {
                @Override
                public void initView(View itemView) {
                }

                @Override
                public void setData(T item, int position) {
                }
            };
        }
        return getViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            return;
        }
        holder.setData(getItem(position), position);
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return mData.isEmpty() ? VIEW_TYPE_EMPTY : 0;
    }

    @Override
    public int getItemCount() {
        return mData.isEmpty() ? getEmptyLayoutId() != 0 ? 1 : 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** A row; initView runs from the constructor. */
    public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        public abstract void initView(View itemView);

        public abstract void setData(T item, int position);

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
