/*
 * StatusRecord carrying a long timestamp under key "a" and a String label under key "b", both
 * exposed through getters only.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class Envelope extends StatusRecord
{
    @SerializedName( "a" )
    private long timestamp;

    @SerializedName( "b" )
    private String label;

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    protected Envelope() {
        super( 0, ( byte ) 0 );
    }
}
