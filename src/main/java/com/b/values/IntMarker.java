package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The chat rooms. The reply is EntryList.
 */
public class IntMarker extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    private IntMarker() {
        super(28);
    }

    public static IntMarker create(int version) {
        IntMarker request = new IntMarker();
        request.version = version;
        return request;
    }
}
