/*
 * Converts between Calendars and date strings. Output comes either as ISO-8601 with milliseconds
 * and a colon in the zone offset, or as plain "yyyy-MM-dd HH:mm:ss". Parsing accepts either form,
 * a form without milliseconds, or a bare date. All methods share the static formatters below,
 * which use the default time zone.
 */
package com.soltevio.eventapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Used to convert from and to ISO8601 format and Java Calendars
 */
public class ISO8601DateFormatter {

    static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static SimpleDateFormat sSimpleDateFormatWithoutMS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    static SimpleDateFormat sSimpleDateHourFormatJAVA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat sSimpleDateFormatJAVA = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The formatted text is 28 characters, e.g. "2020-01-01T10:00:00.000+0100"; the offset's hours
     * end at index 26, so the colon lands between "+01" and "00".
     */
    public static String fromCalendar(Calendar calendar) {
        Date date = calendar.getTime();
        String formatted = sSimpleDateFormat.format(date);
        // Insert a colon into the zone offset: +0100 -> +01:00
        return formatted.substring(0, 26) + ":" + formatted.substring(26);
    }

    public static String fromCalendarJava(Calendar calendar) {
        Date date = calendar.getTime();
        return sSimpleDateHourFormatJAVA.format(date);
    }

    public static String now() {
        return fromCalendar(GregorianCalendar.getInstance());
    }

    public static String nowJava() {
        return fromCalendarJava(GregorianCalendar.getInstance());
    }

    public static Calendar toCalendar(String iso8601string)
            throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();
        // A null string yields a calendar set to the current time.
        if (iso8601string != null) {
            // Uppercases the whole string, then turns a trailing UTC "Z" into "+0000" so the Z
            // pattern can parse it.
            if(iso8601string.toUpperCase().indexOf("Z")>0){
                iso8601string = iso8601string.toUpperCase().replace("Z","+0000");
            }
            Date date = null;
            // Tries the four patterns from most to least detailed. If all fail, the first
            // pattern's exception is thrown, not the last one's.
            try { date = sSimpleDateFormat.parse(iso8601string); } catch(ParseException exc){
                try { date = sSimpleDateFormatWithoutMS.parse(iso8601string); } catch(ParseException exc2){
                    try { date = sSimpleDateHourFormatJAVA.parse(iso8601string); } catch(ParseException exc3){
                        try { date = sSimpleDateFormatJAVA.parse(iso8601string); } catch(ParseException exc4){
                            throw exc;
                        }
                    }
                }
            }
            if (date != null) {
                calendar.setTime(date);
            }
        }
        return calendar;
    }
}
