/*
 * Lists vehicle drive types. Gson maps the backend JSON names to these constants, and each
 * constant carries a display string resource and a numeric id. A static map, built when the enum
 * loads, lets get turn an id back into its constant.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.dalvoto.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Model of drive types from backend
 */
public enum  DriveType {

    @SerializedName("Front")
    Front(R.string.near_wheel_drive, 0),
    @SerializedName("Rear")
    Rear(R.string.rear_wheel_drive, 1),
    @SerializedName("PartTimeAwd")
    PartTimeAWD(R.string.part_time_awd, 2),
    @SerializedName("Awd")
    AWD(R.string.four_wd_drive, 3);
    private static final Map<Integer, DriveType> lookup = new HashMap<Integer, DriveType>();

    static {
        for(DriveType d : EnumSet.allOf(DriveType.class))
            lookup.put(d.getId(), d);
    }
    int resStringId;

    public int getId() {
        return id;
    }

    private int id;

    DriveType(int resid,int id) {
       this.resStringId= resid;
        this.id=id;
    }

    public int getResStringId() {
        return resStringId;
    }
    /**
     * Returns null for an id that no constant has, for example 4.
     */
    public static DriveType get(int code) {
        return lookup.get(code);
    }
}
