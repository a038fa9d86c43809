/*
 * Holds a user's phone number and API key as a plain mutable pair; Gson maps the phone number to
 * the JSON key "phone".
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

public class UserSession{

	public UserSession( String userPhone, String apiKey ){
		this.userPhone = userPhone;
		this.apiKey = apiKey;
	}

	/**
	 * Leaves both fields null until the setters assign them.
	 */
	public UserSession(){
	}

	@SerializedName(value = "phone")
	private String userPhone;

	@SerializedName(value = "apiKey")
	private String apiKey;

	public String getUserPhone(){
		return userPhone;
	}

	public void setUserPhone( final String phoneNumber){
		this.userPhone = phoneNumber;
	}

	public String getApiKey(){
		return apiKey;
	}

	public void setApiKey( final String apiKey){
		this.apiKey = apiKey;
	}
}
