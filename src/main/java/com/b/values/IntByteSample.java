package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The cities of a region. The reply is Group.
 */
public class IntByteSample extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private int regionId;

    /**
     * MainActivity.getDateStyle().
     */
    @SerializedName("b")
    private byte language;

    private IntByteSample() {
        super(46);
    }

    public static IntByteSample create(int version, int regionId, byte language) {
        IntByteSample request = new IntByteSample();
        request.version = version;
        request.regionId = regionId;
        request.language = language;
        return request;
    }

    public String build() {
        return toJson();
    }
}
