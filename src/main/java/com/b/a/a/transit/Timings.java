/*
 * StatusRecord holding four long timestamps (opened, closed, last seen and last updated) under
 * keys "b" to "e"; no field uses key "a", and the record starts with type ID 0 and state 0.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class Timings extends StatusRecord {

    @SerializedName( "b" )
    private long openedAt;

    @SerializedName( "c" )
    private long closedAt;

    @SerializedName("d")
    private long lastSeen;

    @SerializedName("e")
    private long lastUpdated;

    public long getOpenedAt() {
        return openedAt;
    }

    public long getClosedAt() {
        return closedAt;
    }

    public long getLastSeen() { return lastSeen; }
    public long getLastUpdated() { return lastUpdated; }

    protected Timings() { super( 0, ( byte ) 0 ); }
}
