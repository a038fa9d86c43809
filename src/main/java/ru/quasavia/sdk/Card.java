/*
 * Holds a card's number, expiry and CVV as given, and derives a Luhn check, a payment system name
 * from the leading digits and a Base64 JSON packet from them; spaces are stripped from the number
 * in each, while the other fields are used as given.
 */
package ru.quasavia.sdk;

import android.util.Base64;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Данные банковской карты: проверка номера, платежная система и криптограмма для шлюза
 */
public class Card implements ICard {

    private final String number;
    private final String expDate;
    private final String cvv;

    public Card(String number, String expDate, String cvv) {
        this.number = number;
        this.expDate = expDate;
        this.cvv = cvv;
    }

    @Override
    public boolean isValidNumber() {
        return isValidNumber(number);
    }

    /**
     * Проверка номера по алгоритму Луна; пробелы не учитываются
     */
    public static boolean isValidNumber(String number) {
        // Null, empty, or any non-digit left after removing spaces fails before the sum is taken.
        String digits = number == null ? "" : number.replace(" ", "");
        if (digits.isEmpty() || !digits.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, and 9 is taken off a result above 9:
            // for "18", 8 counts as is and 1 becomes 2, so the sum is 10 and the number passes.
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * Платежная система по первым цифрам номера
     */
    @Override
    public String getType() {
        String n = number == null ? "" : number.replace(" ", "");
        if (n.startsWith("4")) {
            return "Visa";
        } else if (n.matches("220[0-4].*")) {
            return "MIR";
        } else if (n.matches("(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        } else if (n.matches("3[47].*")) {
            return "AmericanExpress";
        } else if (n.matches("35.*")) {
            return "JCB";
        } else if (n.matches("(50|5[6-9]|6).*")) {
            // Tested last, so 51 to 55 have already gone to MasterCard and 35 to JCB before the
            // broad 5 and 6 prefixes here.
            return "Maestro";
        }
        return "Unknown";
    }

    /**
     * Пакет с данными карты для шлюза: JSON (PublicId, CardNumber, ExpDate, Cvv) в Base64
     */
    @Override
    public String cardCryptogram(String publicId) {
        // LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
        // put.
        Map<String, String> packet = new LinkedHashMap<>();
        packet.put("PublicId", publicId);
        packet.put("CardNumber", number == null ? null : number.replace(" ", ""));
        packet.put("ExpDate", expDate);
        packet.put("Cvv", cvv);
        try {
            return Base64.encodeToString(new ObjectMapper().writeValueAsBytes(packet), Base64.NO_WRAP);
        } catch (IOException e) {
            // A serialization failure is returned as null, not thrown.
            return null;
        }
    }
}
