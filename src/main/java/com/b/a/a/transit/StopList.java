/*
 * StatusRecord holding a list of Stop objects under key "a", which getStops returns without
 * sorting.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StopList extends StatusRecord
{
    @SerializedName( "a" )
    private List<Stop> stops;

    public List<Stop> getStops() {
        return stops;
    }

    protected StopList() {
        super( 0, ( byte ) 0 );
    }
}
