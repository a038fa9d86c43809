package com.dalvoto.model.quasavia;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a request the gateway could not accept (no "Model"); the message says why.
 */
public class QuasaViaIncorrectResponse implements CloudPaymentResponse {

    @SerializedName(value = "Message")
    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public CloudPaymentResponseType getType() {
        // Always BAD_REQUEST, whatever the message says.
        return CloudPaymentResponseType.BAD_REQUEST;
    }
}
