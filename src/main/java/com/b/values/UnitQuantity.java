package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Gender;
import com.sdk.data.model.Typed;

/**
 * Sets the profile. The reply is ItemHolder, or TagSet for a taken name.
 */
public class UnitQuantity extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private String name;

    /**
     * The code of the Gender.
     */
    @SerializedName("b")
    private byte gender;

    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("c")
    private long birthday;

    private UnitQuantity() {
        super(10);
    }

    public static UnitQuantity create(int version, String name, Gender gender, long birthday) {
        UnitQuantity request = new UnitQuantity();
        request.version = version;
        request.name = name;
        request.gender = gender.code;
        request.birthday = birthday;
        return request;
    }
}
