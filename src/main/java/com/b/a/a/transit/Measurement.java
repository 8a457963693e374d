/*
 * Label subtype adding latitude and longitude doubles under keys "c" and "d", next to the
 * inherited count and title keys.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class Measurement extends Label {

    @SerializedName( "c" )
    private double latitude;

    @SerializedName( "d" )
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
