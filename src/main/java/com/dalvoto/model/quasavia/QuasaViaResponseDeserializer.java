/*
 * Turns a payment gateway JSON reply into one concrete CloudPaymentResponse. It reads the
 * "Success" flag and the "Model" object, picks a target class, and hands the chosen node back to
 * Gson's context for ordinary field mapping.
 */
package com.dalvoto.model.quasavia;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class QuasaViaResponseDeserializer implements JsonDeserializer<CloudPaymentResponse> {

    @Override
    public CloudPaymentResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject object = json.getAsJsonObject();
        // Requires "Success" to be present; if it is missing, get returns null and getAsBoolean
        // throws a NullPointerException.
        final boolean isSuccess = object.get("Success").getAsBoolean();
        if (isSuccess) {
            JsonObject model = object.get("Model").getAsJsonObject();
            return context.deserialize(model, CloudPaymentSuccessResponse.class);
        } else {
            if (!object.has("Model")) {
                // With no Model, the whole top-level object is deserialized instead of a nested
                // node.
                return context.deserialize(json, QuasaViaIncorrectResponse.class);
            } else {
                JsonObject model = object.get("Model").getAsJsonObject();
                // For example, {Success:false, Model:{AcsUrl:...}} yields the secure-check
                // response, while a failed Model without AcsUrl yields CloudPaymentErrorResponse.
                if (model.has("AcsUrl")) { //secure check required
                    return context.deserialize(model, QuasaViaSecureResponse.class);
                } else {
                    return context.deserialize(model, CloudPaymentErrorResponse.class);
                }
            }
        }
    }

}
