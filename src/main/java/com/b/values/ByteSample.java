package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The countries, on the first run. The reply is KeyList.
 */
public class ByteSample extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    /**
     * MainActivity.getDateStyle(): the language of geo names.
     */
    @SerializedName("a")
    private byte language;

    private ByteSample() {
        super(42);
    }

    public static ByteSample create(int version, byte language) {
        ByteSample request = new ByteSample();
        request.version = version;
        request.language = language;
        return request;
    }
}
