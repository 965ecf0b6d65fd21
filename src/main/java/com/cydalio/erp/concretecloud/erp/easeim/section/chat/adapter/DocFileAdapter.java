/*
 * Binds a list of Document items to rows built from doc_file_item. Each holder looks up its three
 * views once, when it is built. On every bind it reads the item at its position and fills the
 * icon, name and size.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.chat.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.adapter.AppAdapter;
import com.cydalio.erp.concretecloud.erp.adapter.BaseAdapter;
import com.cydalio.erp.concretecloud.erp.entity.Document;

/**
 * The files of a files message or of a send-files dialog: icon by file type, name and size.
 */
public class DocFileAdapter extends AppAdapter<Document> {

    public DocFileAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same holder, so viewType is ignored.
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final ImageView ivIcon;
        private final TextView tvName;
        private final TextView tvSize;

        ViewHolder() {
            super(R.layout.doc_file_item);
            ivIcon = findViewById(R.id.iv_doc_file_icon);
            tvName = findViewById(R.id.tv_doc_file_name);
            tvSize = findViewById(R.id.tv_doc_file_size);
        }

        @Override
        public void onBindView(int position) {
            Document item = getItem(position);
            // A null name becomes "" before it reaches getFileIcon and the name view.
            String name = item.getName() == null ? "" : item.getName();
            ivIcon.setImageResource(getFileIcon(name));
            tvName.setText(name);
            tvSize.setText(item.getSize());
        }
    }
}
