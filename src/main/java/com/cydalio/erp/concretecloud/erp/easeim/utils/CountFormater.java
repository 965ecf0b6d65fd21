/*
 * Formats a byte count as a short size string, stepping by 1024.
 */
package com.cydalio.erp.concretecloud.erp.easeim.utils;

import java.util.Locale;

public class CountFormater {

    /**
     * A file size for people: "512B", "1.5KB", "2.25MB", "1.02GB".
     */
    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Stops at GB, so sizes of 1024GB and more stay in GB; 1610612736 is divided three times
        // and gives 1.5 with unit GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot for the regexes; 1536 gives 1.50, then 1.5, so "1.5KB", and 2048
        // gives 2.00, then "2.", so "2KB".
        String text = String.format(Locale.US, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
        return text + units[unit];
    }
}
