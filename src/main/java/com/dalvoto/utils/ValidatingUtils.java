/*
 * Checks phone numbers and confirmation codes by their digits and length.
 */
package com.dalvoto.utils;

public class ValidatingUtils {
    /**
     * After removing separators, "+7 (912) 345-67-89" leaves 11 digits, within the accepted 9 to
     * 15, so it passes; an empty result fails the digit pattern.
     */
    public static boolean validatePhone(String phone) {
        // Phone number should only have digits
        phone = phone.replace(" ", "").replace("+", "").replace("(", "").replace(")", "").replace("-", "");
        if (!phone.matches("\\d+"))
            return false;
        return validatePhoneDigitsOnly(phone);
    }

    public static boolean validatePhoneDigitsOnly(String phone) {
        int count = phone.length();
        return count > 8 && count < 16;
    }

    /**
     * Accepts exactly five digits and nothing else.
     */
    public static boolean validateCode(String code) {
        if (!code.matches("\\d+"))
            return false;
        return code.length() == 5;
    }
}
