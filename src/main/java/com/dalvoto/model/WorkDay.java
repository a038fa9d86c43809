/*
 * Stores one day's working interval as separate hour and minute numbers for its start and end.
 * Gson maps the fields to snake_case keys, and the class is Java-serializable so it can sit inside
 * WorkTime.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkDay implements Serializable{

	@SerializedName( value = "from_hours" )
	private int fromHours;

	/**
	 * Gson matches this key text exactly as written; a payload without it leaves the field at 0,
	 * and no range check is made on any field.
	 */
	@SerializedName( value = "from_minuts" )
	private int fromMins;

	@SerializedName( value = "till_hours" )
	private int tillHours;

	@SerializedName( value = "till_minutes" )
	private int tillMins;

	public void setFromHours( final int fromHours ){
		this.fromHours = fromHours;
	}

	public int getFromHours(){
		return fromHours;
	}

	public void setFromMins( final int fromMins ){
		this.fromMins = fromMins;
	}

	public int getFromMins(){
		return fromMins;
	}

	public void setTillHours( final int tillHours ){
		this.tillHours = tillHours;
	}

	public int getTillHours(){
		return tillHours;
	}

	public void setTillMins( final int tillMins ){
		this.tillMins = tillMins;
	}

	public int getTillMins(){
		return tillMins;
	}

}
