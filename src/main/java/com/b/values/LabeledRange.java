package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * The JSON part of a photo upload. The reply is EmptyRecord.
 */
public class LabeledRange extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    /**
     * MainActivity.getSessionKey(): the session key of NamedValue.
     */
    @SerializedName("a")
    private String sessionKey;

    /**
     * The caption.
     */
    @SerializedName("b")
    private String description;

    @SerializedName("c")
    private double latitude;

    @SerializedName("d")
    private double longitude;

    private LabeledRange() {
        super(3);
    }

    public static LabeledRange create(int version, String sessionKey, String description, double latitude, double longitude) {
        LabeledRange request = new LabeledRange();
        request.version = version;
        request.sessionKey = sessionKey;
        request.description = description;
        request.latitude = latitude;
        request.longitude = longitude;
        return request;
    }
}
