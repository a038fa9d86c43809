/*
 * Names the outcome kinds that a payment response reports through getType, so callers can branch
 * on the value instead of checking classes.
 */
package com.dalvoto.model.quasavia;

public enum  CloudPaymentResponseType {
    SUCCESS,
    BAD_REQUEST,
    ERROR,
    GO_TO_SECURE
}
