package com.sdk.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for JSON transferable entities carrying a type code.
 */
public class Typed extends JsonSerializable {

    /**
     * JsonUtils reads this "t" code to choose the concrete class.
     */
    @SerializedName("t")
    private final int type;

    public Typed(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
