package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The next feed page. The reply is TripBatch.
 */
public class TinyMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private TinyMarker() {
        super(7);
    }

    public static TinyMarker create(int version) {
        TinyMarker request = new TinyMarker();
        request.version = version;
        return request;
    }
}
