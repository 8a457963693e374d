package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The first comments page of a photo. The reply is StopList.
 */
public class LongDuration extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long photoId;

    private LongDuration() {
        super(12);
    }

    public static LongDuration create(int version, long photoId) {
        LongDuration request = new LongDuration();
        request.version = version;
        request.photoId = photoId;
        return request;
    }
}
