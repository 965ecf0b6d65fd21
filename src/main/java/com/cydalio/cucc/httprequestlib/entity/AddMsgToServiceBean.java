/*
 * Collects a message's sender, recipient, chat type, postscript and file list as strings. Each
 * setter returns this, so a caller can chain them in one expression.
 */
package com.cydalio.cucc.httprequestlib.entity;

public final class AddMsgToServiceBean {
    /**
     * There are no getters, so these fields are read only by reflection. Gson, as used by
     * getJsonRequestBody, would write them under these capitalised field names.
     */
    private String FromAccid;
    private String ToAccid;
    private String ChatType;
    private String PostScript;
    private String FileList;

    public AddMsgToServiceBean setFromAccid(String fromAccid) {
        FromAccid = fromAccid;
        return this;
    }

    public AddMsgToServiceBean setToAccid(String toAccid) {
        ToAccid = toAccid;
        return this;
    }

    public AddMsgToServiceBean setChatType(String chatType) {
        ChatType = chatType;
        return this;
    }

    public AddMsgToServiceBean setPostScript(String postScript) {
        PostScript = postScript;
        return this;
    }

    public AddMsgToServiceBean setFileList(String fileList) {
        FileList = fileList;
        return this;
    }
}
