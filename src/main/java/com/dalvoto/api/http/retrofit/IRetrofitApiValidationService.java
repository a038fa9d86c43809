package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.ApiInfo;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * The validation host: tells whether this client may use the API and where the API lives.
 */
public interface IRetrofitApiValidationService {

    /**
     * Sends no apiKey header, unlike the backend's other calls.
     */
    @GET("/api/info")
    void getApiInfo(Callback<ApiInfo> callback);
}
