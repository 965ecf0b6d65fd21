package com.cydalio.erp.concretecloud.erp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ERPCommonUtil {

    /**
     * The time of a server date "yyyy-MM-dd HH:mm:ss"; a date that cannot be read counts as now.
     */
    public static Date getDateFromFormatString(String date) {
        try {
            // A new format on each call, since SimpleDateFormat is not thread-safe. The fixed
            // locale keeps parsing independent of the device setting.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
