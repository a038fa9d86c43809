/*
 * Holds error codes and a state; isCodeFailed checks errors for SMS_CODE_INVALID and needs a
 * non-null list.
 */
package ru.norroren.sdk;

import java.util.List;

public class PaymentErrorResponse {

    public List<Integer> errors;
    public int state = 0;

    public boolean isCodeFailed() {
        return errors.contains(Errors.SMS_CODE_INVALID);
    }
}
