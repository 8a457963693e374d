package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The next comments page. The reply is StopList.
 */
public class SmallMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private SmallMarker() {
        super(14);
    }

    public static SmallMarker create(int version) {
        SmallMarker request = new SmallMarker();
        request.version = version;
        return request;
    }
}
