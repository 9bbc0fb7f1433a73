package com.miralix.android.divvydrive.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateStringFormat {

    /**
     * Whole minutes from now to the given "yyyy-MM-dd HH:mm[:ss]" time, negative when it is past; 0 when
     * the text is not a date.
     */
    public int DateBetweenNow(String tarih) {
        for (String kalip : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(kalip, Locale.ROOT);
                format.setLenient(false);
                Date date = format.parse(tarih.trim());
                return (int) ((date.getTime() - System.currentTimeMillis()) / 60000);
            } catch (Exception ex) {
                // the next pattern
            }
        }
        return 0;
    }
}
