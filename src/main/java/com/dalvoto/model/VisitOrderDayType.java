/*
 * Lists three parts of the day as constants. Each one ties Android resource ids for its label and
 * its start and end hours to a numeric id, and getItemById uses that id to find the constant.
 */
package com.dalvoto.model;

import com.dalvoto.R;

public enum  VisitOrderDayType {

	MORNING( R.string.morning, R.integer.morning_start, R.integer.morning_end, 0 ),
	DAYTIME( R.string.daytime, R.integer.daytime_start, R.integer.daytime_end, 1 ),
	EVENING( R.string.evening, R.integer.evening_start, R.integer.evening_end, 2 );

	private final int resStringId;

	/**
	 * Holds a resource id, not the hour itself, so it must be resolved through the app's resources
	 * to get the number; the same applies to endHourRes.
	 */
	private final int startHourRes;

	private final int endHourRes;

	private final int id;

	VisitOrderDayType( final int resStringId,
					   final int startHourRes, final int endHourRes, final int id ){
		this.resStringId = resStringId;
		this.startHourRes = startHourRes;
		this.endHourRes = endHourRes;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getEndHourRes() {
		return endHourRes;
	}

	public int getResStringId() {
		return resStringId;
	}

	public int getStartHourRes() {
		return startHourRes;
	}

	/**
	 * Scans values() in declaration order and returns the first match; ids outside 0 to 2 return
	 * null, so callers must handle null.
	 */
	public static VisitOrderDayType getItemById( final int id ){
		for( VisitOrderDayType item: VisitOrderDayType.values() ){
			if( item.getId() == id ){
				return item;
			}
		}
		return null;
	}
}
