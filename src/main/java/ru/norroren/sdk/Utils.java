/*
 * Static helpers: an MD5 hex digest, a hash built from the price in hundredths plus a token, a
 * Luhn card-number check, and two-decimal price formatting.
 */
package ru.norroren.sdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class Utils {
    static String md5(String s){
        MessageDigest digest;
        // Starts empty, so if MD5 is unavailable the method still returns a padded string instead
        // of throwing.
        byte[] messageDigest = new byte[0];
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            messageDigest = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Signum 1 reads the digest as positive, so the hex has no minus sign. Leading zero bytes
        // are lost, which the padding restores.
        BigInteger bigInt = new BigInteger(1,messageDigest);
        String hashText = bigInt.toString(16);
        // Zero pad to the full 32 hex chars.
        while(hashText.length() < 32 ){
            hashText = "0" + hashText;
        }
        return hashText;
    }
    static String generateHashSum(final String token, final float price){
        // A price of 12.5 becomes 1250, so the input hashed is "1250&" followed by the token.
        return md5(Integer.toString(Math.round(price * 100)) + "&" + token);
    }
    static boolean checkLuhn(final String cardNumber) {
        int s1 = 0;
        int s2 = 0;
        int len = cardNumber.length();
        // Doubles every second digit, with the rightmost digit left undoubled. For length 16, i
        // starts at 0; for length 15, it starts at 1.
        for (int i = len % 2; i < len; i += 2) {
            int digit = (cardNumber.charAt(i) - '0') * 2;
            // A doubled 7 gives 14, which is reduced to 5, the sum of its digits.
            if (digit > 9) {
                digit -= 9;
            }
            s1 += digit;
        }

        // Starts on the other parity from the first loop, so this loop sums exactly the digits
        // that loop skipped. An empty string sums to 0 and passes.
        int start = (len % 2 == 1) ? 0 : 1;

        for (int i = start; i < len; i += 2) {
            s2 += cardNumber.charAt(i) - '0';
        }

        return (s1 + s2) % 10 == 0;
    }

    static String priceToString(float price){
        // Locale.US keeps a dot as the decimal separator; 5 becomes "5.00".
        return  String.format(Locale.US, "%.2f", price);
    }
}
