package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Sends a chat message. The reply is SegmentHolder.
 */
public class LongLabel extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long roomId;

    @SerializedName("b")
    private String text;

    private LongLabel() {
        super(26);
    }

    public static LongLabel create(int version, long roomId, String text) {
        LongLabel request = new LongLabel();
        request.version = version;
        request.roomId = roomId;
        request.text = text;
        return request;
    }
}
