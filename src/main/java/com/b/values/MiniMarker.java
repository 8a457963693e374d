package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The next page of a user's photos. The reply is LegBatch.
 */
public class MiniMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private MiniMarker() {
        super(41);
    }

    public static MiniMarker create(int version) {
        MiniMarker request = new MiniMarker();
        request.version = version;
        return request;
    }
}
