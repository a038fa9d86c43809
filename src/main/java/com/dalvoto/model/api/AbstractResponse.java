/*
 * Base for API responses that carry the error list Gson reads from the "err" key. The list stays
 * null when the payload has no such key.
 */
package com.dalvoto.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public abstract class AbstractResponse{

	@SerializedName( value = "err" )
	private List<ApiError> error;

	public void setError( final List<ApiError> error ){
		this.error = error;
	}

	public List<ApiError> getError(){
		return error;
	}
}
