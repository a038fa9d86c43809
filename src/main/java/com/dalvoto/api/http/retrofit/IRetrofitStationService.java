package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.StationVisit;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * The user's station visits, all of them or those of a period; the answer is a bare JSON array.
 */
public interface IRetrofitStationService {

    @GET("/stations/visits")
    void getAllStationVisits(@Header("apiKey") String apiKey, Callback<List<StationVisit>> callback);

    /**
     * Retrofit writes Date query values with toString, not ISO format. A null from or till is left
     * out of the URL.
     */
    @GET("/stations/visits")
    void getFilterStationVisits(@Header("apiKey") String apiKey, @Query("from") Date from, @Query("till") Date till,
                                @Query("visited") boolean visited, Callback<List<StationVisit>> callback);
}
