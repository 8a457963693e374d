package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

/**
 * A wrapper for a single trip
 */
public class TripHolder extends StatusRecord {

    @SerializedName( "a" )
    private Trip trip;

    /**
     * @return The trip
     */
    public Trip getTrip() { return trip; }

    /**
     * Gson builds instances here. Trip stays null when 'a' is absent.
     */
    protected TripHolder() {
        super( 0, ( byte ) 0 );
    }
}
