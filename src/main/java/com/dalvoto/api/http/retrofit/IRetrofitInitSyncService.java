/*
 * Declares blocking Retrofit calls: each returns the parsed answer directly instead of taking a
 * Callback, so it runs on the calling thread and a failed request surfaces as a thrown error
 * rather than a callback.
 */
package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.OBDIssue;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.api.ListResponse;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * The initial sync's calls, blocking (run on worker threads); the same endpoints as the
 * dictionaries and users services.
 */
public interface IRetrofitInitSyncService {

    @GET("/catalog/brands")
    ListResponse<BrandInfo> loadCarDictionary(@Header("apiKey") String apiKey, @Query("since") String since);

    @GET("/catalog/jobs")
    ListResponse<JobSystemInfo> loadJobsDictionary(@Header("apiKey") String apiKey, @Query("since") String since);

    @GET("/catalog/obd")
    ListResponse<OBDIssue> loadOdbIssues(@Header("apiKey") String apiKey, @Query("since") String since);

    @GET("/support")
    SupportInfo loadSupportInfo(@Header("apiKey") String apiKey);

    /**
     * The one call here outside the catalogues and support info: the signed-in user's profile.
     */
    @GET("/users/me")
    UserProfile getMyProfile(@Header("apiKey") String apiKey);
}
