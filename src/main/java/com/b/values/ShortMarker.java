package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The next events page. The reply is Bucket.
 */
public class ShortMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private ShortMarker() {
        super(38);
    }

    public static ShortMarker create(int version) {
        ShortMarker request = new ShortMarker();
        request.version = version;
        return request;
    }
}
