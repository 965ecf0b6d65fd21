/*
 * Base for the app's RecyclerView adapters. Holders are inner classes that inflate a layout
 * against the attached RecyclerView, bind themselves by position and report taps to the adapter's
 * single OnItemClickListener. The adapter remembers the RecyclerView it is attached to and gives
 * it a default layout manager when none is set; subclasses can override that default.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.erp.action.MethodAction;
import com.cydalio.erp.concretecloud.erp.action.ResourcesAction;

import java.util.List;

/**
 * RecyclerView 适配器基类：ViewHolder 由布局 id 创建，并把条目点击交给 OnItemClickListener
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH>
        implements ResourcesAction, MethodAction {

    private final Context mContext;
    /**
     * Set while the adapter is attached and null after it detaches; it is the inflate parent and
     * the list passed to click listeners.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding is handed to the holder, which reads its own data by position.
        holder.onBindView(position);
    }

    /**
     * A refresh with a payload (notifyItemChanged(position, payload)) goes to onBindViewPayLoads
     * only.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            holder.onBindView(position);
        } else {
            holder.onBindViewPayLoads(position, payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // A layout manager that is already set is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(generateDefaultLayoutManager(mContext));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    /**
     * 没有设置 LayoutManager 时使用(默认竖直列表)
     */
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int id) {
            // The RecyclerView is known once the adapter is set on it, which comes before any holder.
            super(LayoutInflater.from(mContext).inflate(id, mRecyclerView, false));
            // The whole row is the click target; a child view with its own click listener takes
            // its own taps instead.
            itemView.setOnClickListener(this);
        }

        public abstract void onBindView(int position);

        protected void onBindViewPayLoads(int position, @NonNull List<Object> payloads) {
        }

        public View getItemView() {
            return itemView;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            // The layout position is where the row is drawn now. NO_POSITION, for example while
            // the row is being removed, drops the tap.
            int position = getLayoutPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(mRecyclerView, view, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
