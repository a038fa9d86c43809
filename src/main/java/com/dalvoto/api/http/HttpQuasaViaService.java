/*
 * Sends card payment charges and 3-D Secure confirmations to an external payment API, and posts
 * each reply to the bus as OnCloudPaymentRespondEvent. makePayment rebuilds the Retrofit service
 * from the public ID and secret carried by its request. The rebuilt service uses a Gson with a
 * custom response deserializer, a Basic authorization interceptor and DalvotoErrorHandler.
 * confirm3DS reuses that service, so it works only after a makePayment has run, and it
 * authenticates with the credentials of the last payment.
 */
package com.dalvoto.api.http;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;
import com.dalvoto.api.AbstractService;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IQuasaViaService;
import com.dalvoto.api.events.request.On3DSRequestEvent;
import com.dalvoto.api.events.request.OnCloudPaymentRequest;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.OnCloudPaymentRespondEvent;
import com.dalvoto.api.http.retrofit.IRetrofitQuasaViaService;
import com.dalvoto.api.http.retrofit.errorhandling.DalvotoErrorHandler;
import com.dalvoto.model.quasavia.CloudPaymentRequestInfo;
import com.dalvoto.model.quasavia.CloudPaymentResponse;
import com.dalvoto.model.quasavia.QuasaViaResponseDeserializer;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class HttpQuasaViaService extends AbstractService implements IQuasaViaService {

    /**
     * The endpoint can be overridden by a system property; otherwise the default applies.
     */
    private static final String BASE_URL = System.getProperty("dalvoto.quasavia.url", "https://api.quasavia.ru");
    /**
     * Replaced on every makePayment and shared with confirm3DS; it is null before the first
     * payment.
     */
    private IRetrofitQuasaViaService service;

    private RestAdapter createAdapter(Gson gson, RequestInterceptor interceptor) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setLogLevel(RestAdapter.LogLevel.NONE);

        builder.setConverter(new GsonConverter(gson));
        builder.setRequestInterceptor(interceptor);

        DalvotoErrorHandler errorHandler = new DalvotoErrorHandler();
        builder.setErrorHandler(errorHandler);

        return builder.build();
    }

    private RequestInterceptor createInterceptor(String login, String password) {
        String auth = String.format("%s:%s", login, password);
        // Basic authentication: the login and password are joined by a colon and Base64-encoded
        // once per interceptor. NO_WRAP keeps the header value on one line with no trailing
        // newline. getBytes uses the platform default charset.
        final String authEncoded = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Authorization", String.format("Basic %s", authEncoded));
            }
        };
    }


    private Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // CloudPaymentResponse bodies are parsed by QuasaViaResponseDeserializer instead of Gson's
        // default field mapping.
        builder.registerTypeAdapter(CloudPaymentResponse.class, new QuasaViaResponseDeserializer());
        return builder.create();
    }

    private void initService(String publicId, String apiSecret) {
        Gson gson = createGson();
        RequestInterceptor interceptor = createInterceptor(publicId, apiSecret);
        service = createAdapter(gson, interceptor).create(IRetrofitQuasaViaService.class);
    }


    @Override
    @Subscribe
    public void makePayment(OnCloudPaymentRequest request) {
        // Credentials arrive with each request, so the adapter is rebuilt before the charge. The
        // service field then keeps them for a later confirm3DS.
        initService(request.getPublicId(), request.getApiSecret());
        CloudPaymentRequestInfo paymentInfo = request.getPaymentInfo();
        service.makePaymentCharge(paymentInfo, new ApiCallback<CloudPaymentResponse>(request) {
            @Override
            public void handleDataSet(CloudPaymentResponse responseObject, RequestEvent initial) {
                // Charges and confirmations answer with the same event type. Each carries its own
                // request, so subscribers can tell which call the reply belongs to.
                OnCloudPaymentRespondEvent event = new OnCloudPaymentRespondEvent(initial, responseObject);
                eventBus.post(event);
            }
        });
    }

    @Override
    @Subscribe
    public void confirm3DS(On3DSRequestEvent request) {
        service.confirm3ds(request.getTransactionId(), request.getPaRes(), new ApiCallback<CloudPaymentResponse>(request) {
            @Override
            public void handleDataSet(CloudPaymentResponse responseObject, RequestEvent initial) {
                OnCloudPaymentRespondEvent event = new OnCloudPaymentRespondEvent(initial, responseObject);
                eventBus.post(event);
            }
        });
    }
}
