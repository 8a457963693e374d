/*
 * StatusRecord wrapping one Segment read from key "a" and returned unchanged by getSegment.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class SegmentHolder extends StatusRecord {

    @SerializedName( "a" )
    private Segment segment;

    public Segment getSegment() {
        return segment;
    }

    protected SegmentHolder() {
        super( 0, ( byte ) 0 );
    }
}
