package com.dalvoto.api.http.retrofit;

import com.dalvoto.model.quasavia.CloudPaymentRequestInfo;
import com.dalvoto.model.quasavia.CloudPaymentResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The card payment gateway: a charge with the card cryptogram, and the 3-D Secure confirmation.
 * The same paths the payment SDK's own connector uses.
 */
public interface IRetrofitQuasaViaService {

    /**
     * No apiKey header: the charge carries everything in its JSON body.
     */
    @POST("/payments/mobile/cards/auth")
    void makePaymentCharge(@Body CloudPaymentRequestInfo info, Callback<CloudPaymentResponse> callback);

    /**
     * Form-encoded, unlike the JSON charge; the field names TransactionId and PaRes are sent
     * exactly as written.
     */
    @FormUrlEncoded
    @POST("/payments/mobile/cards/post3ds")
    void confirm3ds(@Field("TransactionId") int transactionId, @Field("PaRes") String paRes, Callback<CloudPaymentResponse> callback);
}
