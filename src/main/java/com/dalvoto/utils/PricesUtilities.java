/*
 * Formats prices as whole-unit currency strings with one shared NumberFormat, built from a
 * language-country tag or created lazily from the user's country on first use.
 */
package com.dalvoto.utils;

import android.text.TextUtils;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.local.UserDataManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class PricesUtilities {
    private static NumberFormat currentFormatter;

    /**
     * Defaults an empty tag to "ru-RU"; the tag needs a hyphen with text on both sides, otherwise
     * reading split[1] throws. For language "ru" the currency symbol is changed in a copy of the
     * symbols, which must be set back on the format to take effect.
     */
    public static void initFormatter(String lang_country){
        NumberFormat formatter;
        if (TextUtils.isEmpty(lang_country)){
            lang_country = "ru-RU";
        }

        String[] split = lang_country.split("-");
        formatter = NumberFormat.getCurrencyInstance(new Locale(split[0], split[1]));
        formatter.setMaximumFractionDigits(0);
        if (split[0].equals("ru")){
            DecimalFormat ruFormatter = (DecimalFormat) formatter;
            DecimalFormatSymbols symbols = ruFormatter.getDecimalFormatSymbols();
            symbols.setCurrencySymbol("\u20BD");
            ruFormatter.setDecimalFormatSymbols(symbols);
        }
        currentFormatter = formatter;
    }


    /**
     * Negative prices show the "not available" label; others are cast to int, dropping the
     * fraction, so 1999.9 gives 1999.
     */
    public static CharSequence convertPriceToString(double price){
        return price < 0 ? DalvoToApp.getContext().getString(R.string.not_available_label)
                : convertPriceToString((int) price);
    }
    
    public static CharSequence convertPriceToString(int price){
        if (currentFormatter == null){
            initFormatter(UserDataManager.getInstance().getCountry().getCurrency());
        }

        return currentFormatter.format(price);
    }
}
