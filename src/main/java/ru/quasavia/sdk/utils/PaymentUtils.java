/*
 * Static helpers for the payment UI: a Message carrying one string, amount formatting, and
 * two-digit month and year lists.
 */
package ru.quasavia.sdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import ru.quasavia.sdk.R;

public class PaymentUtils {
    public static Message createMessage(String key, String value) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
        return message;
    }

    public static String formatAmount(double amount) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator(' ');
        // Uses a comma decimal separator, space grouping and exactly two decimals: 1234567.5 gives
        // "1 234 567,50" and 0 gives "0,00".
        DecimalFormat df = new DecimalFormat("#,##0.00", decimalFormatSymbols);
        return df.format(amount);
    }

    public static ArrayList getMonthNames() {
        ArrayList months = new ArrayList();
        for (int i = 1; i <= 12; i++) {
            months.add(String.format("%02d", i));
        }
        return months;
    }

    public static ArrayList getExpiryYears(Context context) {
        // The list starts at the later of the resource value and the device clock year, so it
        // never begins before the current year.
        int minYear = context.getResources().getInteger(R.integer.current_year);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (currentYear >= minYear) {
            minYear = currentYear;
        }
        ArrayList years = new ArrayList();
        // Produces 21 entries, minYear through minYear + 20, each the last two digits of the
        // zero-padded year; 987 becomes "0987", then "87".
        for (int i = minYear; i <= minYear + 20; i++) {
            years.add(String.format("%04d", i).substring(2));
        }
        return years;
    }
}
