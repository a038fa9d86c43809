/*
 * Holds a payment reply: result, a numeric state, error codes and 3-D Secure fields. Each is*
 * check pairs result with one state constant. isSuccess and isFailure both need
 * TRANSACTION_STATE_FINISH and differ only by result; a false result in any other state matches
 * none of the checks.
 */
package ru.norroren.sdk;

import java.util.List;

public class PaymentResponse {

    static final int TRANSACTION_STATE_START = 1;
    static final int TRANSACTION_STATE_SMS_CODE = 2;
    static final int TRANSACTION_STATE_TDS = 3;
    static final int TRANSACTION_STATE_APPROVE = 4;
    static final int TRANSACTION_STATE_BANK_PROCESSING = 5;
    static final int TRANSACTION_STATE_FINISH = 6;

    public List<Integer> errors;
    public boolean result;
    public int state = 0;
    public  String redirect = null;

    public String termUrl = null;
    public String paReq = null;
    public String MD = null;
    public String acsUrl = null;


    public boolean is3ds(){
        return result && state == TRANSACTION_STATE_TDS;
    }

    public boolean isSmsCode(){
        return result && state == TRANSACTION_STATE_SMS_CODE;
    }

    public boolean isSuccess(){
        return result && state == TRANSACTION_STATE_FINISH;
    }

    public boolean isFailure(){
        return !result && state == TRANSACTION_STATE_FINISH;
    }

    /**
     * Delegates to Errors.getUserErrors, so a null errors list gives an empty string.
     */
    public String getUserErrors(){
        return Errors.getUserErrors(errors);
    }
}
