/*
 * Declares asynchronous GET calls for Retrofit: each delivers the parsed answer to its Callback
 * instead of returning it, and every call but the countries list carries the apiKey header.
 */
package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.HelpPageContent;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.OBDIssue;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.api.ListResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * Countries, FAQ, support info and the catalogues; "since" is the date of the last stored copy.
 */
public interface IRetrofitDictionariesService {

    /**
     * The one call here sent without the apiKey header.
     */
    @GET("/countries")
    void getCountriesList(Callback<ListResponse<CountryInfo>> callback);

    @GET("/help")
    void getHelpContent(@Header("apiKey") String apiKey, Callback<ListResponse<HelpPageContent>> callback);

    @GET("/support")
    void loadSupportInfo(@Header("apiKey") String apiKey, Callback<SupportInfo> callback);

    /**
     * The three catalogue calls take the same since parameter; Retrofit leaves out a query
     * parameter whose value is null, so a null since sends the request with no date.
     */
    @GET("/catalog/brands")
    void loadCarDictionary(@Header("apiKey") String apiKey, @Query("since") String since, Callback<ListResponse<BrandInfo>> callback);

    @GET("/catalog/jobs")
    void loadJobsDictionary(@Header("apiKey") String apiKey, @Query("since") String since, Callback<ListResponse<JobSystemInfo>> callback);

    @GET("/catalog/obd")
    void loadOdbIssues(@Header("apiKey") String apiKey, @Query("since") String since, Callback<ListResponse<OBDIssue>> callback);
}
