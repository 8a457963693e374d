package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The first events page. The reply is Bucket.
 */
public class FlagMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private FlagMarker() {
        super(36);
    }

    public static FlagMarker create(int version) {
        FlagMarker request = new FlagMarker();
        request.version = version;
        return request;
    }
}
