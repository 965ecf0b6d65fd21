package com.cydalio.cucc.httprequestlib.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One department of the organization's tree, with its sub-departments; select marks the one the
 * user picked in the department dialog.
 */
public class ContactsDepartmentBean {

    private String id;
    private String name;
    /**
     * Starts as an empty list, so a department built here answers getChild() with no
     * sub-departments rather than null.
     */
    private List<ContactsDepartmentBean> child = new ArrayList<>();
    /**
     * False until setSelect marks the department picked in the dialog.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ContactsDepartmentBean> getChild() {
        return child;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
