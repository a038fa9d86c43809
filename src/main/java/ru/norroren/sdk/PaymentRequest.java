/*
 * Groups the fields of a payment request. All fields are private and set only by the single
 * constructor, which takes seventeen values in a fixed positional order. Most of them share the
 * String type, so swapping two arguments still compiles.
 */
package ru.norroren.sdk;

public class PaymentRequest {

    private String key;
    private String transaction;
    private String sum;
    private String full_description;
    private String description;
    private String hash_sum;
    private boolean sms_code_mode;
    private String mobile_phone;
    private String pan;
    private String expire;
    private String cvs;
    private String c1, c2, c3, c4;

    private String email;
    /**
     * mobile is not a constructor parameter, so every request carries true.
     */
    private boolean mobile = true;
    private boolean bind;


    /**
     * Parameter order differs from field order: bind comes right after mobile_phone and before
     * pan.
     */
    public PaymentRequest(String key, String transaction, String sum, String full_description, String description, String hash_sum, boolean sms_code_mode, String mobile_phone, boolean bind, String pan, String expire, String cvs, String c1, String c2, String c3, String c4, String email) {
        this.key = key;
        this.transaction = transaction;
        this.sum = sum;
        this.full_description = full_description;
        this.description = description;
        this.hash_sum = hash_sum;
        this.sms_code_mode = sms_code_mode;

        this.mobile_phone = mobile_phone;
        this.pan = pan;
        this.expire = expire;
        this.cvs = cvs;

        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.c4 = c4;
        this.email = email;

        this.bind = bind;
    }


}
