package com.dalvoto.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of the server's list answers, {"datas": [...]}.
 */
public class ListResponse<T> {

    /**
     * Null when the answer has no "datas". Because of erasure, T must be passed to Gson as a full
     * generic type, or the elements arrive as maps.
     */
    @SerializedName("datas")
    private List<T> datas;

    public List<T> getDatas() {
        return datas;
    }
}
