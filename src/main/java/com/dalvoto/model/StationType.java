/*
 * Lists the kinds of service station, each with a label resource and an id from 0 to 2, plus the
 * JSON names Gson maps from.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.dalvoto.R;

public enum StationType {
    @SerializedName(value = "Official")
    Official(R.string.official_station_label, 0),

    @SerializedName(value = "Unofficial")
    Unofficial(R.string.un_official_station_label, 1),

    @SerializedName(value = "Garage")
    Garage(R.string.garage_station_label, 2);

    private final int resId;
    private final int id;

    StationType(int resId, int id) {
        this.resId = resId;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans the constants in order and returns the first one whose id matches. It returns null
     * when none matches; for example, an id of 5 gives null.
     */
    public static StationType getItemById(final int id) {
        for (StationType stationType : StationType.values()) {
            if (stationType.getId() == id) {
                return stationType;
            }
        }
        return null;
    }

    public int getResId() {
        return resId;
    }
}
