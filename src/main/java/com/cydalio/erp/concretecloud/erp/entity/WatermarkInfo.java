package com.cydalio.erp.concretecloud.erp.entity;

/**
 * The watermark a page asks for: its own text, the time pattern, whether to add the address and
 * the coordinates, and the colour and size of the text (0 = sized to the picture).
 */
public class WatermarkInfo {

    /**
     * There are no setters, so fields not given stay null, false or 0.
     */
    private String otherInfo;
    private String time;
    private boolean address;
    private boolean coordinate;
    private String color;
    /**
     * 0 means the text is sized to the picture.
     */
    private int fontSize;

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getTime() {
        return time;
    }

    public boolean isAddress() {
        return address;
    }

    public boolean isCoordinate() {
        return coordinate;
    }

    public String getColor() {
        return color;
    }

    public int getFontSize() {
        return fontSize;
    }
}
