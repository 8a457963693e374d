package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Posts a comment. The reply is PayloadHolder.
 */
public class LongNamed extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long photoId;

    @SerializedName("b")
    private String text;

    private LongNamed() {
        super(8);
    }

    public static LongNamed create(int version, long photoId, String text) {
        LongNamed request = new LongNamed();
        request.version = version;
        request.photoId = photoId;
        request.text = text;
        return request;
    }
}
