/*
 * JsonSerializable span with start and end times, a TimedPoint location, a description and a long
 * distance under keys "a" to "e".
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class Segment extends JsonSerializable
{
    @SerializedName("a")
    private long startTime;

    @SerializedName("b")
    private long endTime;

    @SerializedName("c")
    private TimedPoint location;

    @SerializedName("d")
    private String description;

    /**
     * EntryList compares legs by this value, larger distances first, so it decides the order that
     * getEntries returns.
     */
    @SerializedName("e")
    private long distance;

    public long getStartTime() {
        return startTime;
    }

    public TimedPoint getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public long getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }
}
