package dordalio.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates in the server's form, yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String dateFormat(Calendar calendar) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    public static String getToday() {
        return dateFormat(Calendar.getInstance());
    }
}
