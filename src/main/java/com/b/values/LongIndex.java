package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Opens the chat with a user. The reply is Itinerary.
 */
public class LongIndex extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long userId;

    private LongIndex() {
        super(24);
    }

    public static LongIndex create(int version, long userId) {
        LongIndex request = new LongIndex();
        request.version = version;
        request.userId = userId;
        return request;
    }
}
