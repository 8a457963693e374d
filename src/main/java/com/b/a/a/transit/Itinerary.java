/*
 * StatusRecord combining one Leg as header under key "a" with a list of Segment objects under key
 * "b", both returned unchanged by their getters.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Itinerary extends StatusRecord {

    @SerializedName("a")
    private Leg header;

    @SerializedName( "b" )
    private List<Segment> segments;

    public List<Segment> getSegments() {
        return segments;
    }

    public Leg getHeader() {
        return header;
    }

    protected Itinerary() {
        super( 0, ( byte ) 0 );
    }
}
