package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Marks a room read up to a message. The counters come back as Timings.
 */
public class LongRange extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long roomId;

    /**
     * The id (Segment 'a') of the last read message.
     */
    @SerializedName("b")
    private long messageId;

    private LongRange() {
        super(30);
    }

    public static LongRange create(int version, long roomId, long messageId) {
        LongRange request = new LongRange();
        request.version = version;
        request.roomId = roomId;
        request.messageId = messageId;
        return request;
    }
}
