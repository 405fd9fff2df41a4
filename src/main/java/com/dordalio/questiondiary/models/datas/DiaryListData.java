/*
 * Holds one diary entry's question and flags, and converts its registration text, kept in the
 * database format, to and from Calendar. Display strings reformat that parsed date and give null
 * whenever the text is missing or cannot be parsed.
 */
package com.dordalio.questiondiary.models.datas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DiaryListData {

    public static final String DATE_FORMAT_DB = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy.MM.dd";

    public String question = "";
    public int question_idx;
    public int shown;
    public int written;
    public long idx;
    public String registration;
    public int order_num;

    public Calendar getRegistration() {
        // Also stays null for null or empty registration text.
        Calendar ca = null;
        if (registration != null && !"".equals(registration)) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_DB);
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(formatter.parse(registration));
                ca = parsed;
            } catch (ParseException e) {
                // an unparseable date yields null
            }
        }
        return ca;
    }

    public void setRegistration(Calendar ca) {
        // Writes in the database format so getRegistration can parse it back; a null calendar
        // throws.
        registration = new SimpleDateFormat(DATE_FORMAT_DB).format(ca.getTime());
    }

    public String getRegistrationDisplay() {
        return getRegistrationDisplay(DATE_FORMAT);
    }
    public String getRegistrationDisplay(String format) {
        Calendar ca = getRegistration();
        return (ca != null)? new SimpleDateFormat(format).format(ca.getTime()) : null;
    }

    public boolean isShown() {
        // Any nonzero value counts as true.
        return shown != 0;
    }

    public boolean isWritten() {
        return written != 0;
    }

    public int getOrderRotate() {
        // Maps non-negative order_num values onto 1 to 365, e.g. 365 gives 1 and 364 gives 365.
        return (order_num % 365) + 1;
    }
}
