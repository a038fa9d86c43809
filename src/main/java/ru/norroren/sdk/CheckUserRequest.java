/*
 * Carries a key and a phone number as final fields set once by the package-private constructor.
 */
package ru.norroren.sdk;

public class CheckUserRequest {

    final String key;
    final String mobile_phone;

    CheckUserRequest(String api_key, String phone) {
        key = api_key;
        this.mobile_phone = phone;
    }


}
