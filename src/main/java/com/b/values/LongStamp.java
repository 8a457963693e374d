package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Opens a chat room. The reply is Itinerary.
 */
public class LongStamp extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long roomId;

    private LongStamp() {
        super(22);
    }

    public static LongStamp create(int version, long roomId) {
        LongStamp request = new LongStamp();
        request.version = version;
        request.roomId = roomId;
        return request;
    }
}
