/*
 * Declares one asynchronous call that posts a RatingInfo as JSON with the apiKey header; the
 * callback receives an EmptyResponse.
 */
package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.RatingInfo;
import com.dalvoto.model.api.EmptyResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * The user's rating of a station.
 */
public interface IRetrofitRatingService {

    @POST("/ratings")
    void rateStation(@Header("apiKey") String apiKey, @Body RatingInfo rating, Callback<EmptyResponse> callback);
}
