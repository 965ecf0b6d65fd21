package com.cydalio.erp.concretecloud.erp.entity;

import android.text.TextUtils;

import com.cydalio.erp.concretecloud.erp.easeim.section.chat.model.CusFileBean;

/**
 * A file shown in a list: found on the device (id, name, path, type, size) or named by a files
 * message (name, size text, place in the list, and the message's file info).
 */
public class Document {

    private int id;
    private String name;
    private String path;
    private String mimeType;
    private String size;
    private int index;
    private CusFileBean info;

    /**
     * A file found on the device; size and mime type are set afterwards.
     */
    public Document(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    /**
     * A file named by a message. path stays null.
     */
    public Document(String name, String size, int index) {
        this.name = name;
        this.size = size;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public CusFileBean getInfo() {
        return info;
    }

    public void setInfo(CusFileBean info) {
        this.info = info;
    }

    /**
     * Two documents found on the device are the same file when their paths are.
     */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals takes two nulls as equal, so documents made without a path compare
        // equal to one another.
        return o instanceof Document && TextUtils.equals(path, ((Document) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: the path's hash, or 0 when there is no path.
        return path == null ? 0 : path.hashCode();
    }
}
