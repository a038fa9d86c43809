/*
 * Formats and parses dates for display and for server exchange, and turns elapsed milliseconds
 * into a localized "how long ago" phrase. Each format method builds a fresh SimpleDateFormat per
 * call, while buildVisitDates reuses the shared VISIT_DATE_FORMATTER. The time-zone helpers shift
 * a date by the device's raw UTC offset in whole hours. buildVisitDates merges parsed server dates
 * into a list of DateTimeItem, matching existing items by date before appending new ones.
 */
package com.dalvoto.utils;

import android.content.Context;

import com.dalvoto.R;
import com.dalvoto.model.DateTimeItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class DateUtils {

    public static final String OFFER_ACCEPTED_MASK = "dd.MM.yyyy HH:mm";
    public static final String USER_FRIENDLY_MASK = "dd MMMM yyyy HH:mm";
    public static final String ORDER_SHOW_DATE_MASK = "dd MMMM yyyy";
    public static final String STANDARD_SERVER_MASK = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Shared instance using the server pattern in the default time zone and locale;
     * buildVisitDates parses with it.
     */
    public static final DateFormat VISIT_DATE_FORMATTER = new SimpleDateFormat(STANDARD_SERVER_MASK);

    /**
     * Each unit is truncated from the one below, with a month taken as four weeks (28 days). Under
     * a second gives "now", under a minute "few seconds", 1 to 59 minutes a count, under 5 hours a
     * fixed phrase, 5 to 23 hours a count, 1 to 4 days a phrase, 5 or 6 days a count, 1 to 4 weeks
     * a phrase, 1 to 4 months a phrase, 5 months or more a count. Example: 90,000 ms is 90 s, 1
     * minute, so "1 " plus the minutes plural plus "ago".
     */
    public static String getLastCheckedCardString(Context context, long diff){
        long diffSeconds = diff / 1000;
        long diffMinutes = diffSeconds / 60;
        long diffHours = diffMinutes / 60;
        long diffDays = diffHours / 24;
        long diffWeeks = diffDays / 7;
        long diffMonths = diffWeeks / 4;

        if (diffSeconds == 0) {
            return context.getString(R.string.updated_card_now);
        } else if (diffMinutes == 0) {
            return context.getString(R.string.updated_card_few_seconds_ago);
        } else if (diffMinutes > 0 && diffMinutes < 60) {
            return diffMinutes + " " +
                    context.getResources().getQuantityString(R.plurals.minutes_plurals, (int) diffMinutes)
                    + " " + context.getString(R.string.ago);
        } else if (diffHours < 5) {
            return context.getString(R.string.updated_card_few_hours_ago);
        } else if (diffDays == 0) {
            return diffHours + " " +
                    context.getResources().getQuantityString(R.plurals.hour_plurals, (int) diffHours)
                    + " "
                    + context.getString(R.string.ago);
        } else if (diffDays < 5) {
            return context.getString(R.string.updated_card_few_days_ago);
        } else if (diffWeeks == 0) {
            return diffDays + " " +
                    context.getResources().getQuantityString(R.plurals.days_plurals, (int) diffDays)
                    + " " +
                    context.getString(R.string.ago);
        } else if (diffWeeks < 5) {
            return context.getString(R.string.updated_card_few_week_ago);
        } else if (diffMonths == 0) {
            return diffWeeks + " " +
                    context.getResources().getQuantityString(R.plurals.weeks_plurals, (int) diffWeeks) + " "
                    + context.getString(R.string.ago);
        } else if (diffMonths < 5){
            return context.getString(R.string.updated_card_few_month_ago);
        } else{
            return diffMonths + " " +
                    context.getResources().getQuantityString(R.plurals.months_plurals, (int) diffMonths) + " "
                    + context.getString(R.string.ago);
        }
    }

    public static String formatUserFriendly(Date d){
        DateFormat viewFormat = new SimpleDateFormat(USER_FRIENDLY_MASK);
        return viewFormat.format(d);
    }

    public static String formatOrderShow(Date d){
        DateFormat viewFormat = new SimpleDateFormat(ORDER_SHOW_DATE_MASK);
        return viewFormat.format(d);
    }

    public static String formatForOfferAccepted(Date d){
        DateFormat viewFormat = new SimpleDateFormat(OFFER_ACCEPTED_MASK);
        return viewFormat.format(d);
    }

    /**
     * Returns the current time when the string does not match the server pattern, so the caller
     * cannot tell a bad value apart from "now".
     */
    public static Date parseServerDate(String dateStrings){
        DateFormat formatter = new SimpleDateFormat(STANDARD_SERVER_MASK);
        Date date;
        try {
            date = formatter.parse(dateStrings);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }


    public static String formatToServerDate(Date date){
        DateFormat formatter = new SimpleDateFormat(STANDARD_SERVER_MASK);
        return formatter.format(date);
    }


    /**
     * Uses the raw offset, which leaves out daylight saving, and integer division truncates: a
     * +5:30 zone gives 19,800,000 ms, which becomes 5 hours.
     */
    public static int getOffsetInHours(){
        Calendar c = GregorianCalendar.getInstance();
        TimeZone tz = c.getTimeZone();

        return tz.getRawOffset()/1000/60/60; // hours
    }

    /**
     * Works on a new Calendar, so the given Date is left untouched.
     */
    public static Date addCurrentTimeZone(Date d){
        Calendar c1 = GregorianCalendar.getInstance(); // creates calendar
        c1.setTime(d); // sets calendar time/date
        c1.add(Calendar.HOUR_OF_DAY, getOffsetInHours());
        return c1.getTime();
    }


    /**
     * Unlike the Date overload, this shifts the passed Calendar itself, and the caller sees the
     * change.
     */
    public static Date addCurrentTimeZone(Calendar d){
        d.add(Calendar.HOUR_OF_DAY, getOffsetInHours());
        return d.getTime();
    }

    public static Date subCurrentTimeZone(Date d){
        return d;
    }

    /**
     * Parses each string, then updates the item whose date matches or appends a new item, so a
     * date already in the list is not duplicated. Strings that fail to parse are skipped without
     * notice. Unless skipFilling is set, fill() then runs on every item in the list, old and new.
     */
    public static void buildVisitDates(List<DateTimeItem> times, List<String> visitDates, boolean skipFilling){
        for (String visitDate : visitDates){
            try{
                // A fresh Calendar per string, since each one is stored in an item through
                // setDate.
                Calendar date = GregorianCalendar.getInstance();
                date.setTime(VISIT_DATE_FORMATTER.parse(visitDate));
                DateTimeItem item = findTime(times, date);
                if (item == null){
                    item = new DateTimeItem();
                    times.add(item);
                }

                item.setDate(date);
            }catch (Exception e){}

        }

        if (!skipFilling) {
            for (DateTimeItem item : times) {
                item.fill();
            }
        }
    }

    /**
     * Linear scan returning the first item whose isEqualsDate accepts the calendar, or null.
     */
    private static DateTimeItem findTime(List<DateTimeItem> times, Calendar date){
        for (DateTimeItem item : times){
            if (item.isEqualsDate(date)){
                return item;
            }
        }

        return null;
    }
}
