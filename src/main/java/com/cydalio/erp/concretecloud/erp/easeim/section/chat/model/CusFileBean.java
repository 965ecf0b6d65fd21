package com.cydalio.erp.concretecloud.erp.easeim.section.chat.model;

/**
 * One file of a files message ("fileList"): its name and size, where it can be downloaded
 * (fileKey, a full address) with its MD5, and, on the sender's device, its local uri.
 */
public class CusFileBean {

    private String fileName;
    private long fileSize;
    private String fileKey;
    private String fileMd5;
    private String localUri;

    /**
     * All fields are set once here and there are no setters, so a bean never changes after it is
     * made.
     */
    public CusFileBean(String fileName, long fileSize, String fileKey, String fileMd5, String localUri) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileKey = fileKey;
        this.fileMd5 = fileMd5;
        this.localUri = localUri;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getLocalUri() {
        return localUri;
    }
}
