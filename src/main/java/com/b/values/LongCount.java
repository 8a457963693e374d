package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Deletes an own photo. The reply is Stamp.
 */
public class LongCount extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long photoId;

    private LongCount() {
        super(20);
    }

    public static LongCount create(int version, long photoId) {
        LongCount request = new LongCount();
        request.version = version;
        request.photoId = photoId;
        return request;
    }

    public String build() {
        return toJson();
    }
}
