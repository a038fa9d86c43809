package com.dalvoto.model.quasavia;

/**
 * Shared type for every parsed payment result, so callers branch on getType().
 */
public interface CloudPaymentResponse {

    /**
     * Gets response type.
     *
     * @return response type
     */
    CloudPaymentResponseType getType();
}
