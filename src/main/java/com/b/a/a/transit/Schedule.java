/*
 * StatusRecord describing one timed entry: an origin TimedPoint, departure, arrival, duration and
 * deadline longs, and a cancelled flag, which Gson reads from keys "a" to "f".
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class Schedule extends StatusRecord {

    @SerializedName("a")
    private TimedPoint origin;

    @SerializedName( "b" )
    private long departure;

    @SerializedName( "c" )
    private long arrival;

    @SerializedName( "d" )
    private long duration;

    /**
     * isCancelled reports only this field, which is separate from the inherited state byte that
     * isActive checks.
     */
    @SerializedName( "e" )
    private boolean cancelled;

    @SerializedName( "f" )
    private long deadline;

    public TimedPoint getOrigin() {
        return origin;
    }

    public long getDeparture() {
        return departure;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getArrival() {
        return arrival;
    }

    public long getDuration() {
        return duration;
    }

    public long getDeadline() {
        return deadline;
    }

    protected Schedule() {
        super( 0, ( byte ) 0 );
    }
}
