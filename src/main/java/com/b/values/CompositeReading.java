package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Gender;
import com.sdk.data.model.Typed;

/**
 * The first feed page for a location and a filter. The reply is TripBatch.
 */
public class CompositeReading extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private double latitude;

    @SerializedName("b")
    private double longitude;

    /**
     * The code of the searched Gender.
     */
    @SerializedName("c")
    private byte sex;

    @SerializedName("d")
    private int minAge;

    @SerializedName("e")
    private int maxAge;

    private CompositeReading() {
        super(5);
    }

    public static CompositeReading create(int version, double latitude, double longitude, Gender sex, int minAge, int maxAge) {
        CompositeReading request = new CompositeReading();
        request.version = version;
        request.latitude = latitude;
        request.longitude = longitude;
        request.sex = sex.code;
        request.minAge = minAge;
        request.maxAge = maxAge;
        return request;
    }
}
