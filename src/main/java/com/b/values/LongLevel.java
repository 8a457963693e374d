package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * A single photo. The reply is TripHolder.
 */
public class LongLevel extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long photoId;

    private LongLevel() {
        super(33);
    }

    public static LongLevel create(int version, long photoId) {
        LongLevel request = new LongLevel();
        request.version = version;
        request.photoId = photoId;
        return request;
    }

    public String build() {
        return toJson();
    }
}
