package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Sent each time home opens. The reply is Timings.
 */
public class LongScale extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private LongScale() {
        super(31);
    }

    public static LongScale create(int version) {
        LongScale request = new LongScale();
        request.version = version;
        return request;
    }
}
