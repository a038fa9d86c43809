/*
 * Declares three asynchronous POST endpoints of the REST API. Each endpoint sends its request
 * object as the body and delivers the parsed response to the given callback.
 */
package ru.norroren.sdk;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

interface NorrorenApi {

    @POST("/rest/api/checkuser/")
    void checkUser(@Body CheckUserRequest req, Callback<CheckUserResponse> callback);

    @POST("/rest/api/payment/")
    void payment(@Body PaymentRequest req, Callback<PaymentResponse> callback);

    @POST("/rest/api/payment/resume/")
    void resume(@Body ResumeRequest req, Callback<PaymentResponse> callback);
}
