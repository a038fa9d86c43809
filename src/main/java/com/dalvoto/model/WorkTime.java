/*
 * Groups seven WorkDay entries, one per weekday, which Gson fills from short day keys. getAsList
 * flattens them into a list ordered by weekday for code that works by position.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of this class succeeds only because WorkDay, the type of every field, is also
 * Serializable.
 */
public class WorkTime implements Serializable{

	@SerializedName( value = "mon" )
	private WorkDay monday;

	@SerializedName( value = "tue" )
	private WorkDay tuesday;

	@SerializedName( value = "wed" )
	private WorkDay wednesday;

	/**
	 * This key is "thur", four letters, unlike the three-letter keys of the other days.
	 */
	@SerializedName( value = "thur" )
	private WorkDay thursday;

	@SerializedName( value = "fri" )
	private WorkDay friday;

	@SerializedName( value = "sat" )
	private WorkDay saturday;

	@SerializedName( value = "sun" )
	private WorkDay sunday;

	/**
	 * Builds a new list of exactly seven entries from Monday to Sunday, so index 0 is Monday and
	 * index 6 is Sunday. Days missing from the JSON appear as null elements instead of being
	 * skipped, so the positions stay stable.
	 */
	public List<WorkDay> getAsList(){
		final List<WorkDay> array = new ArrayList<>();
		array.add( monday );
		array.add( tuesday );
		array.add( wednesday );
		array.add( thursday );
		array.add( friday );
		array.add( saturday );
		array.add( sunday );
		return array;
	}

	public void setFriday( final WorkDay friday ){
		this.friday = friday;
	}

	public WorkDay getFriday(){
		return friday;
	}

	public void setMonday( final WorkDay monday ){
		this.monday = monday;
	}

	public WorkDay getMonday(){
		return monday;
	}

	public void setSaturday( final WorkDay saturday ){
		this.saturday = saturday;
	}

	public WorkDay getSaturday(){
		return saturday;
	}

	public void setSunday( final WorkDay sunday ){
		this.sunday = sunday;
	}

	public WorkDay getSunday(){
		return sunday;
	}

	public void setThursday( final WorkDay thursday ){
		this.thursday = thursday;
	}

	public WorkDay getThursday(){
		return thursday;
	}

	public void setTuesday( final WorkDay tuesday ){
		this.tuesday = tuesday;
	}

	public WorkDay getTuesday(){
		return tuesday;
	}

	public void setWednesday( final WorkDay wednesday ){
		this.wednesday = wednesday;
	}

	public WorkDay getWednesday(){
		return wednesday;
	}

}
