package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The first page of a user's photos. The reply is LegBatch.
 */
public class LongSpan extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long userId;

    private LongSpan() {
        super(39);
    }

    public static LongSpan create(int version, long userId) {
        LongSpan request = new LongSpan();
        request.version = version;
        request.userId = userId;
        return request;
    }
}
