/*
 * JsonSerializable point with start and end times, a title, a byte kind and a note under keys "a"
 * to "e". RouteStep, Schedule, Segment, Stop, Ticket, Trip and ItemHolder reference it.
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class TimedPoint extends JsonSerializable {

    @SerializedName( "a" )
    private long startTime;

    @SerializedName("b")
    private String title;

    @SerializedName("c")
    private byte kind;

    @SerializedName("d")
    private long endTime;

    @SerializedName("e")
    private String note;

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public byte getKind() {
        return kind;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Long.MIN_VALUE marks a missing end time */
    public boolean hasEndTime() {
        // A JSON object without key "d" leaves endTime at 0, which this method reports as present.
        return endTime != Long.MIN_VALUE;
    }

    public String getNote() {
        return note;
    }
}
