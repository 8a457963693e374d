package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The regions of a country. The reply is Pair.
 */
public class IntByteCount extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private int countryId;

    /**
     * MainActivity.getDateStyle().
     */
    @SerializedName("b")
    private byte language;

    private IntByteCount() {
        super(44);
    }

    public static IntByteCount create(int version, int countryId, byte language) {
        IntByteCount request = new IntByteCount();
        request.version = version;
        request.countryId = countryId;
        request.language = language;
        return request;
    }

    public String build() {
        return toJson();
    }
}
