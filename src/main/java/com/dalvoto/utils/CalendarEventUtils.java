/*
 * Adds a one-hour event for a station visit to the device calendar through the CalendarContract
 * provider. addProposalToCalendar first asks getDefaultCalendarID for a calendar row, then inserts
 * an event row under it and reads the new ID from the returned URI. Both methods report failure as
 * -1 rather than throwing.
 */
package com.dalvoto.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.dalvoto.R;

import java.util.Date;
import java.util.TimeZone;

public class CalendarEventUtils {
	private static final int PROJECTION_ID_INDEX = 0;

	/**
	 * Only column 0, the calendar _ID, is read, through PROJECTION_ID_INDEX.
	 */
	private static final String[] EVENT_PROJECTION = new String[] {
			CalendarContract.Calendars._ID, // 0
			CalendarContract.Calendars.ACCOUNT_NAME, // 1
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
			CalendarContract.Calendars.OWNER_ACCOUNT // 3
	};

	/**
	 * Returns the _ID of the first row the calendars query yields, with no selection or sort
	 * order, or -1 when the cursor is null or empty or the query throws.
	 */
	private static long getDefaultCalendarID(Context context) {
		long id = -1;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, EVENT_PROJECTION, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return id;
			}
			id = cursor.getLong(PROJECTION_ID_INDEX);
		} catch (Exception e) {
		} finally {
			// The cursor is closed on every path, including the early return.
			if(cursor != null) cursor.close();
		}

		return id;
	}

	/**
	 * Returns the inserted event's ID, or -1 when no calendar row is found or the insert yields no
	 * URI.
	 */
	public static long addProposalToCalendar(Context context, String stationName, String stationAddress, Date visitDate) {
		long eventID = -1;

		long calID = getDefaultCalendarID(context);

		if (calID != -1) {
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, calID);
			event.put(CalendarContract.Events.TITLE, context.getResources().getString(R.string.text_calendar_event_title));
			event.put(CalendarContract.Events.DESCRIPTION, String.format(context.getResources().getString(R.string.text_calendar_event_description), stationName));
			event.put(CalendarContract.Events.EVENT_LOCATION, stationAddress);

			long startTime = visitDate.getTime();
			// End is start plus 60 * 60 * 1000 = 3,600,000 ms, so each event lasts one hour.
			long endTime = visitDate.getTime() + (60 * 60 * 1000);

			event.put(CalendarContract.Events.DTSTART, startTime);
			event.put(CalendarContract.Events.DTEND, endTime);
			event.put(CalendarContract.Events.HAS_ALARM, 0);
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri eventsUri = CalendarContract.Events.CONTENT_URI;
			Uri eventUri = context.getContentResolver().insert(eventsUri, event);

			if (eventUri != null) {
				// The provider's URI ends in the new row's ID, so a URI ending in /events/42 gives
				// 42.
				eventID = Long.parseLong(eventUri.getLastPathSegment());
			}
		}

		return eventID;
	}
}
