package com.dalvoto.api.http;

import android.util.Base64;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.http.retrofit.errorhandling.DalvotoErrorHandler;
import com.dalvoto.gson.GsonUtilities;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Base of the services that talk to the app backend: builds their RestAdapter once the base URL
 * is known.
 */
public class ApiDataService extends AbstractService {

    protected RestAdapter restAdapter;

    @Override
    public void buildRestAdapter(String baseUrl) {
        // Each call replaces the adapter. Logging is off, and errors pass through
        // DalvotoErrorHandler so server messages come back as ApiException.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(new GsonConverter(GsonUtilities.getGson()))
                .setErrorHandler(new DalvotoErrorHandler())
                .build();
    }

    /**
     * HTTP Basic credentials for the user's login (the phone), with an empty password.
     */
    protected String buildAuthCredentials(String login) {
        // For login "12345" the header is "Basic MTIzNDU6", the Base64 of "12345:". NO_WRAP keeps
        // it on one line, and getBytes uses the platform charset, UTF-8 on Android.
        String auth = String.format("%s:", login);
        return String.format("Basic %s", Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
    }
}
