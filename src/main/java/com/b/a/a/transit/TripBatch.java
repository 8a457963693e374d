/*
 * StatusRecord holding a list of Trip objects under key "a" and an int count under key "b";
 * LegBatch holds the same types under keys "b" and "c".
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripBatch extends StatusRecord {

    @SerializedName( "a" )
    private List<Trip> trips;

    @SerializedName("b")
    private int count;

    public List<Trip> getTrips() {
        return trips;
    }

    public int getCount() {
        return count;
    }

    protected TripBatch() {
        super( 0, ( byte ) 0 );
    }
}
