/*
 * Date checks against the device clock. One reports whether today matches any entry of the
 * gray_white_days string array resource. The other compares a timestamp's month and day with
 * today's in UTC.
 */
package com.cydalio.erp.concretecloud.erp.easeim.utils;

import android.content.Context;

import com.cydalio.erp.concretecloud.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * timezone UTC
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * 是否能显示灰白主页
     *
     * @param context
     * @return
     */
    public static boolean isGrayWhiteDate(Context context) {
        try {
            String[] days = context.getResources().getStringArray(R.array.gray_white_days);
            for (String day : days) {
                // An entry with a dash is a yyyy.MM.dd start-end range. An entry that does not
                // split into exactly two parts is skipped.
                if (day.contains("-")) {
                    String[] segs = day.split("-");
                    if (segs.length == 2) {
                        String start = segs[0];
                        String end = segs[1];
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                        Date startDate = format.parse(start);
                        Date endDate = format.parse(end);
                        long startTimestamp = startDate.getTime();
                        long endTimestamp = endDate.getTime();
                        long sysTime = System.currentTimeMillis();
                        // Both ends parse to midnight in the default time zone. Adding 86,400,000
                        // ms (one day) makes the end date count through its last millisecond.
                        if (startTimestamp <= sysTime && sysTime < endTimestamp+1000*60*60*24) {
                            return true;
                        }
                    }
                }else {
                    // An entry without a dash is MM.dd with no year, so it matches that month and
                    // day in every year. The comparison uses the default time zone, as the parse
                    // does.
                    SimpleDateFormat format = new SimpleDateFormat("MM.dd");
                    Date date = format.parse(day);

                    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                    int sysMon = cal.get(Calendar.MONTH);
                    int sysDay = cal.get(Calendar.DAY_OF_MONTH);

                    cal.setTime(date);
                    int msgMon = cal.get(Calendar.MONTH);
                    int msgDay = cal.get(Calendar.DAY_OF_MONTH);
                    if (sysMon == msgMon && sysDay == msgDay)
                        return true;
                }
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 比较该日期与今天是否同一天（按UTC时区）
     * @param msgTimestamp
     * @return
     */
    private static boolean isSameDay(long msgTimestamp) {
        Calendar cal = Calendar.getInstance(UTC);
        int sysMon = cal.get(Calendar.MONTH);
        int sysDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(new Date(msgTimestamp));
        int msgMon = cal.get(Calendar.MONTH);
        int msgDay = cal.get(Calendar.DAY_OF_MONTH);

        // The year is not compared, so a timestamp from the same UTC date in an earlier year also
        // counts as the same day.
        return sysMon == msgMon && sysDay == msgDay;
    }

}
