package com.cydalio.erp.concretecloud.erp.entity;

/**
 * One uploaded file as the page gets it back: its object key in the bucket, name, size and type.
 */
public class OssUploadBean {

    /**
     * All four fields are set once in the constructor. size is kept as text, not as a byte count.
     */
    private final String objectKey;
    private final String fileName;
    private final String size;
    private final String mimeType;

    public OssUploadBean(String objectKey, String fileName, String size, String mimeType) {
        this.objectKey = objectKey;
        this.fileName = fileName;
        this.size = size;
        this.mimeType = mimeType;
    }
}
