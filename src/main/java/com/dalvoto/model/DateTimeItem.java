/*
 * Collects hour-by-hour time slots between pairs of dates. setDate is fed dates one at a time: the
 * first date also becomes the header date, and later dates alternately open a DateTimeInterval or
 * close the last open one. fill must then run so that each closed interval expands into Calendar
 * copies spaced TIME_INTERVAL hours apart. getDates joins those copies in interval order, and
 * isEqualsDate compares a calendar day with the header date.
 */
package com.dalvoto.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Item which contains time intervals. It is structure of time-period among two dates with timer interval
 */
public class DateTimeItem {
    /**
     * Step size in hours that fillInterval adds to HOUR_OF_DAY.
     */
    public static final int TIME_INTERVAL = 1;
    /**
     * Header date, set by the first setDate call and never replaced afterwards; while it is null,
     * isEqualsDate returns false.
     */
    private Calendar first;
    private List<DateTimeInterval> intervals = new ArrayList<>();

    /**
     * fill intervals with time-step
     */
    public void fill() {
        // Only intervals with both ends produce dates; an interval whose end is still null adds
        // nothing inside fillInterval.
        if (intervals != null) {
            for (DateTimeInterval interval : intervals
                    ) interval.fillInterval();
        }
    }

    public boolean isEqualsDate(Calendar date) {
        boolean res = false;
        if (first != null) {
            // True only when year, month and day of month all match the header date; the time of
            // day is ignored, so 10:00 and 18:30 on the same day match.
            res = !(first.get(Calendar.YEAR) != date.get(Calendar.YEAR)
                    || first.get(Calendar.MONTH) != date.get(Calendar.MONTH)
                    || first.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH));
        }
        return res;
    }

    /**
     * allow to set date start and date end
     *
     * @param date start of a new interval or end of the last open one
     */
    public void setDate(Calendar date) {
        if (first == null) first = date;
        // Example: dates A, B and C give [A–B] once B closes the first interval, then C opens a
        // new interval [C–open].
        if (intervals != null && intervals.size() != 0) {
            DateTimeInterval interval = intervals.get(intervals.size() - 1);
            if (interval.getDateEnd() == null) {
                interval.setDateEnd(date);
            } else {
                DateTimeInterval nextInterval = new DateTimeInterval(date);
                intervals.add(nextInterval);
            }
        } else {
            DateTimeInterval nextInterval = new DateTimeInterval(date);
            intervals.add(nextInterval);
        }
    }

    public Date getDate() {
        return first.getTime();
    }

    /**
     * returns all selected dates which contains header time
     *
     * @return dates of all intervals
     */
    public List<Calendar> getDates() {
        // Each interval's list stays empty until fill has run, so calling this before fill returns
        // an empty list.
        List<Calendar> res = new ArrayList<>();
        if (intervals != null) {
            for (DateTimeInterval interval : intervals
                    ) res.addAll(interval.getDates());
        }
        return res;
    }

    public List<DateTimeInterval> getIntervals() {
        return intervals;
    }


    public static class DateTimeInterval {
        private List<Calendar> dates = new ArrayList<>();
        private Calendar dateStart;

        public DateTimeInterval(Calendar dateStart, Calendar dateEnd) {
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
        }

        public DateTimeInterval(Calendar dateStart) {
            this(dateStart, null);
        }

        private Calendar dateEnd;

        /**
         * it fills intervals from start to end with a step of {@link DateTimeItem#TIME_INTERVAL} hour
         */
        private void fillInterval() {
            if (dateStart != null && dateEnd != null) {
                // Steps on a separate calendar so that add never moves dateStart itself.
                Calendar currentCalendar = GregorianCalendar.getInstance();
                currentCalendar.setTime(dateStart.getTime());
                //must start with dateStart
                Calendar newOne = GregorianCalendar.getInstance();
                // A fresh copy goes into the list at each step because currentCalendar keeps
                // changing.
                newOne.setTime(dateStart.getTime());
                dates.add(newOne);
                // A step is added while the previous one is still before dateEnd, so the last
                // entry is the first step at or after dateEnd: start 10:00 with end 12:00 gives
                // 10:00, 11:00, 12:00; with end 12:30 it gives 10:00 through 13:00.
                while (currentCalendar.getTimeInMillis() < dateEnd.getTimeInMillis()) {
                    currentCalendar.add(Calendar.HOUR_OF_DAY, TIME_INTERVAL);
                    newOne = GregorianCalendar.getInstance();
                    newOne.setTime(currentCalendar.getTime());
                    dates.add(newOne);
                }
            }
        }

        public List<Calendar> getDates() {
            return dates;
        }

        public void setDateStart(Calendar dateStart) {
            this.dateStart = dateStart;
        }

        public void setDateEnd(Calendar dateEnd) {
            this.dateEnd = dateEnd;
        }

        public Calendar getDateStart() {
            return dateStart;
        }

        public Calendar getDateEnd() {
            return dateEnd;
        }
    }


}
