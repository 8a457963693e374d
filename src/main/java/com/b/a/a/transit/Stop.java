/*
 * JsonSerializable stop with an ID, an arrival time, a distance and a sequence as longs, plus a
 * TimedPoint place and a name, mapped to keys "a" to "f".
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class Stop extends JsonSerializable
{
    @SerializedName("a")
    private long stopId;

    @SerializedName("b")
    private long arrivalTime;

    @SerializedName("c")
    private TimedPoint place;

    @SerializedName("d")
    private long distance;

    @SerializedName("e")
    private String name;

    /**
     * Only stored here; StopList and Trip return their stop lists without sorting by it, so the
     * order comes from the JSON.
     */
    @SerializedName("f")
    private long sequence;

    public long getStopId() {
        return stopId;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public TimedPoint getPlace() {
        return place;
    }

    public String getName() {
        return name;
    }

    public long getDistance() {
        return distance;
    }

    public long getSequence() { return sequence; }
}
