/*
 * StatusRecord carrying a single long value under key "a", exposed by getValue.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class Stamp extends StatusRecord {

    @SerializedName( "a" )
    private long value;

    public long getValue() {
        return value;
    }

    protected Stamp() {
        super( 0, ( byte ) 0 );
    }
}
