/*
 * Declares the asynchronous account calls for Retrofit, each delivering its answer to a Callback.
 * Only registration and code confirmation go without the apiKey header; every other call carries
 * it.
 */
package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.ImageInfo;
import com.dalvoto.model.MobileDeviceInfo;
import com.dalvoto.model.UserConfirmation;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserRegistration;
import com.dalvoto.model.api.EmptyResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.mime.TypedFile;

/**
 * Sign-in, profile, push token, photo and country calls of the backend.
 */
public interface IRetrofitUsersService {

    @POST("/users/register")
    void registerUser(@Body UserRegistration registration, Callback<EmptyResponse> callback);

    /**
     * Sends the same UserRegistration body as registerUser but answers with a UserConfirmation
     * instead of an empty response.
     */
    @POST("/users/confirm")
    void confirmCode(@Body UserRegistration registration, Callback<UserConfirmation> callback);

    @POST("/users/push-token")
    void pushToken(@Header("apiKey") String apiKey, @Body MobileDeviceInfo info, Callback<EmptyResponse> callback);

    @GET("/users/me")
    void getMyProfile(@Header("apiKey") String apiKey, Callback<UserProfile> callback);

    @PUT("/users/me")
    void updateMyProfile(@Header("apiKey") String apiKey, @Body UserProfile profile, Callback<EmptyResponse> callback);

    /**
     * A TypedFile body is sent as the file's raw bytes with its own MIME type, not converted to
     * JSON.
     */
    @POST("/photos/upload")
    void uploadPhoto(@Header("apiKey") String apiKey, @Body TypedFile photo, Callback<ImageInfo> callback);

    /**
     * A PUT replaces the user's country with the CountryInfo given as the JSON body.
     */
    @PUT("/users/me/country")
    void setCountry(@Header("apiKey") String apiKey, @Body CountryInfo country, Callback<EmptyResponse> callback);
}
