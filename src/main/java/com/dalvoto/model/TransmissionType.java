/*
 * Lists the gearbox kinds, each with a label resource, an id from 0 to 4 and the JSON name Gson
 * maps from. A static map from id to constant is built when the class loads, so get can find a
 * constant by its number.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.dalvoto.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TransmissionType {
    @SerializedName(value = "Automatic")
    Automatic(R.string.automatic_transmission, 0),

    @SerializedName(value = "Manual")
    Manual(R.string.manual_transmission, 1),

    @SerializedName(value = "Robot")
    Robot(R.string.robot_transmission, 2),

    @SerializedName(value = "Variator")
    Variator(R.string.variator_transmission, 3),

    @SerializedName(value = "AutomaticManual")
    AutomaticManual(R.string.automatic_manual_transmission, 4);

    int resStringId;

    private int id;

    /**
     * Keyed by the boxed id; if two constants shared an id, the later one would replace the
     * earlier one here.
     */
    private static final Map<Integer, TransmissionType> lookup
            = new HashMap<Integer, TransmissionType>();

    static {
        // The static block runs after every constant has been constructed, so all five ids are in
        // the map before get is first used.
        for (TransmissionType w : EnumSet.allOf(TransmissionType.class))
            lookup.put(w.getId(), w);
    }

    public int getId() {
        return id;
    }

    TransmissionType(int resid, int id) {
        resStringId = resid;
        this.id = id;
    }

    public int getResStringId() {
        return resStringId;
    }

    /**
     * The int is boxed to look it up, and a code with no constant, such as 7, returns null.
     */
    public static TransmissionType get(int code) {
        return lookup.get(code);
    }
}
