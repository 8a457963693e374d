/*
 * StatusRecord holding a list of Trip objects under key "b" and an int count under key "c"; the
 * count is a stored value and is not taken from the list size.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LegBatch extends StatusRecord {

    @SerializedName( "b" )
    private List<Trip> legs;

    @SerializedName( "c" )
    private int count;

    public List<Trip> getLegs() {
        return legs;
    }

    public int getCount() {
        return count;
    }

    protected LegBatch() {
        super( 0, ( byte ) 0 );
    }
}
