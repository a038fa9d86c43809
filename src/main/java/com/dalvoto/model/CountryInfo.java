package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country the service works in. currency is a locale tag such as "ru-RU", language a language
 * code such as "ru".
 */
public class CountryInfo {

    /**
     * There are no setters or constructors, so instances come only from JSON through Gson, and the
     * fields stay as parsed.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("short_name")
    private String shortName;

    @SerializedName("currency")
    private String currency;

    @SerializedName("language")
    private String language;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLanguage() {
        return language;
    }
}
