/*
 * Base activity that switches the app's resource locale to the stored country's language before a
 * subclass's onCreate continues. It falls back to "ru" when no country is stored.
 */
package com.dalvoto.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CountryInfo;

import java.util.Locale;

public class LanguageInjectActivity extends AppCompatActivity {

    /**
     * Builds a fresh Configuration that carries only the locale and applies it to the app
     * resources, passing null display metrics.
     */
    protected void setLocale(String localeFirstTwoSymbols) {
        Locale locale = new Locale(localeFirstTwoSymbols);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryInfo selectedCountry = UserDataManager.getInstance().getCountry();
        if(selectedCountry == null) {
            setLocale("ru");
        } else {
            // Uses the first two characters of the language, e.g. "en_US" becomes "en"; a language
            // shorter than two characters would make substring throw.
            setLocale(selectedCountry.getLanguage().substring(0, 2));
        }
    }
}
