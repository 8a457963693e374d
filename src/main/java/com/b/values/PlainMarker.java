package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The next, older page of the open chat. The reply is Itinerary.
 */
public class PlainMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private PlainMarker() {
        super(25);
    }

    public static PlainMarker create(int version) {
        PlainMarker request = new PlainMarker();
        request.version = version;
        return request;
    }
}
