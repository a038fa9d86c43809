/*
 * Marks a failed payment result; it adds no fields to its parent and reports ERROR as its type.
 */
package com.dalvoto.model.quasavia;

public class CloudPaymentErrorResponse extends CloudPaymentResponseWithModel {

    @Override
    public CloudPaymentResponseType getType() {
        return CloudPaymentResponseType.ERROR;
    }
}
