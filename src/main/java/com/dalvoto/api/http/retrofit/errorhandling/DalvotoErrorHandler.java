/*
 * Converts backend error bodies into exceptions for Retrofit: handleError reads a failed
 * response's body, pulls out its messages and returns an ApiException in place of the original
 * error. parseErrorMsg serves code that already holds a body as text. Both go through
 * errorMessages, which yields null whenever the body has no messages, and each caller then falls
 * back to what it had.
 */
package com.dalvoto.api.http.retrofit.errorhandling;

import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.model.api.ApiError;
import com.dalvoto.model.api.EmptyResponse;
import com.dalvoto.utils.CopyStreamUtils;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns an error answer whose body is {"err":[{"message":"..."}]} into an ApiException carrying
 * the server's message; every other failure is passed on unchanged.
 */
public class DalvotoErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        Response response = cause.getResponse();
        // A failure with no response, such as a network error, skips straight to returning the
        // original error.
        if (response != null && response.getBody() != null) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                CopyStreamUtils.copy(response.getBody().in(), body);
                // The body is decoded as UTF-8; when it holds no messages, control falls through
                // to return the original RetrofitError.
                String message = errorMessages(body.toString("UTF-8"));
                if (message != null) {
                    return new ApiException(message);
                }
            } catch (IOException e) {
                // A read failure is only logged; the original error is still returned below.
                e.printStackTrace();
            }
        }
        return cause;
    }

    /**
     * The server's messages from an error body, or the body itself when it holds none.
     */
    public static String parseErrorMsg(String responseBody) {
        String message = errorMessages(responseBody);
        // Example: a body of {"err":[{"message":"Bad code"}]} gives "Bad code", while a plain-text
        // body comes back unchanged.
        return message != null ? message : responseBody;
    }

    private static String errorMessages(String body) {
        List<ApiError> errors;
        try {
            // Malformed JSON returns null from the catch below; a blank body makes Gson return
            // null, which is handled the same way.
            EmptyResponse response = GsonUtilities.getGson().fromJson(body, EmptyResponse.class);
            errors = response == null ? null : response.getError();
        } catch (JsonParseException e) {
            return null;
        }
        // A body with no err list, or an empty one, counts as holding no messages.
        if (errors == null || errors.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ApiError error : errors) {
            // Messages are joined by newlines, skipping the separator before the first: errors "A"
            // and "B" give "A\nB".
            sb.append(sb.length() > 0 ? "\n" : "").append(error.getMessage());
        }
        return sb.toString();
    }
}
