/*
 * Shows a bottom dialog that lists departments, each with its sub-departments as tappable tags in
 * a flow layout, and lets the user pick one sub-department across all groups. The Builder feeds
 * the given list to CBAdapter, whose rows render each group's children. Tapping a tag rewrites the
 * select flags of every child in the adapter and refreshes the list. The selection lives in the
 * select flags of the passed beans, so the caller reads it from its own list when onCompleted
 * fires, and reset clears every flag.
 */
package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.view.ShapeTextView;
import com.cydalio.cucc.httprequestlib.entity.ContactsDepartmentBean;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.erp.adapter.AppAdapter;
import com.sming.mingflowlib.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public final class ContactDepartmentDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private RecyclerView rvContactDepartment;
        private ShapeTextView btnContactReset, btnContactComplete;
        private AppCompatImageView btnDlClose;
        private CBAdapter adapter;
        private boolean mAutoDismiss = true;
        private OnListener mListener;

        /**
         * The list is handed to the adapter after initView, which must run first so that the
         * adapter exists.
         */
        public Builder(Context context, List<ContactsDepartmentBean> departmentBeanList) {
            super(context);

            setContentView(R.layout.contact_department_dialog);
            setGravity(Gravity.BOTTOM);
            initView();
            adapter.setData(departmentBeanList);
        }

        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        private void initView() {
            btnDlClose = findViewById(R.id.btn_dl_close);
            rvContactDepartment = findViewById(R.id.rv_contact_department);
            btnContactReset = findViewById(R.id.btn_contact_reset);
            btnContactComplete = findViewById(R.id.btn_contact_complete);

            adapter = new CBAdapter(getContext());
            rvContactDepartment.setAdapter(adapter);
            // Routes taps on the close, reset and complete buttons to onClick below.
            setOnClickListener(btnDlClose,btnContactReset,btnContactComplete);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_dl_close:
                    dismiss();
                    break;
                case R.id.btn_contact_reset:
                    // Clears the flag on every child of every group, then redraws all rows so that
                    // every tag shows as unselected.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        for (int j = 0; j < adapter.getItem(i).getChild().size(); j++) {
                            adapter.getItem(i).getChild().get(j).setSelect(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.btn_contact_complete:
                    // Complete only notifies the listener; it does not dismiss the dialog itself.
                    if (mListener != null) {
                        mListener.onCompleted(getDialog());
                    }
                    break;
            }
        }
    }

    private static final class CBAdapter extends AppAdapter<ContactsDepartmentBean> {

        private CBAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public CBAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CBAdapter.ViewHolder();

        }
        private final class ViewHolder extends AppAdapter<?>.ViewHolder{

            private AppCompatTextView ivCdName;
            private FlowLayout floCd;
            private AppCompatImageView ivCdOpen;
            /**
             * Per-holder list of this row's children, cleared and refilled on each bind so that a
             * reused holder does not keep the tags of the row it showed before.
             */
            private List<ContactsDepartmentBean> tags = new ArrayList<>();
            ViewHolder() {
                super(R.layout.contact_department_parent_item);
                initView();
            }

            @Override
            public void onBindView(int position) {
                ContactsDepartmentBean item = getItem(position);
                ivCdName.setText(item.getName());
                // The icon depends only on whether the group has any children, not on any expanded
                // state.
                ivCdOpen.setImageResource(item.getChild().size()>0? R.drawable.contact_open_ic:R.drawable.contact_close_ic);

                tags.clear();
                // Binds the flow layout to tags while the list is still empty; the children are
                // added after this call and bound again in the posted task below.
                floCd.setAdapter(tags, R.layout.flo_cd_item, (model, vh, context, pos) -> {
                    vh.setText(R.id.tv_text, model.getName());
                    ShapeTextView view = (ShapeTextView) vh.getView(R.id.tv_text);
                    // Selected tags get white text on blue, and the others get dark text on light
                    // grey.
                    view.setTextColor(model.isSelect()?Color.WHITE:Color.parseColor("#333333"));
                    view.getShapeDrawableBuilder().setSolidColor(Color.parseColor(model.isSelect()?"#0078FB":"#F8F8F8")).intoBackground();
                    vh.getView(R.id.tv_text).setOnClickListener(v -> {
                        // Tapping an already selected tag does nothing. Otherwise the loops make
                        // selection single across all groups: every child whose id equals the
                        // tapped one is set and all others are cleared. For example, tapping id 7
                        // in the second group deselects a tag chosen in the first. getId must not
                        // return null, because equals is called on it.
                        if (model.isSelect()) return;
                        for (int i = 0; i < getItemCount(); i++) {
                            for (int j = 0; j < getItem(i).getChild().size(); j++) {
                                getItem(i).getChild().get(j).setSelect(getItem(i).getChild().get(j).getId().equals(model.getId()));
                            }
                        }
                        notifyDataSetChanged();
                    });
                });
                tags.addAll(item.getChild());
                ((BaseActivity)getContext()).postDelayed(() -> floCd.setAdapter(tags, R.layout.flo_cd_item, (model, vh, context, pos) -> {
                    vh.setText(R.id.tv_text, model.getName());
                    ShapeTextView view = (ShapeTextView) vh.getView(R.id.tv_text);
                    view.setTextColor(model.isSelect()?Color.WHITE:Color.parseColor("#333333"));
                    view.getShapeDrawableBuilder().setSolidColor(Color.parseColor(model.isSelect()?"#0078FB":"#F8F8F8")).intoBackground();
                    vh.getView(R.id.tv_text).setOnClickListener(v -> {
                        if (model.isSelect()) return;
                        for (int i = 0; i < getItemCount(); i++) {
                            for (int j = 0; j < getItem(i).getChild().size(); j++) {
                                getItem(i).getChild().get(j).setSelect(getItem(i).getChild().get(j).getId().equals(model.getId()));
                            }
                        }
                        notifyDataSetChanged();
                    });
                }),0);
            }

            private void initView() {
                ivCdName = findViewById(R.id.iv_cd_name);
                ivCdOpen = findViewById(R.id.iv_cd_open);
                floCd = findViewById(R.id.flo_cd);
                // Sets centre alignment mode 1 on the flow layout and puts 10 dp of horizontal
                // spacing between tags.
                floCd.setAlignByCenter(1);
                floCd.setHorizontalSpacing(dp2px(getContext(), 10));
            }
        }
    }

    /**
     * Implementers need only onCompleted, which fires on the complete button; onCancel defaults to
     * doing nothing.
     */
    public interface OnListener {

        /**
         * 点击完成
         */
        void onCompleted(BaseDialog dialog);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }

}
