/*
 * JsonSerializable value holding a start and an end in seconds (keys "a" and "b"), name and tag
 * strings (keys "c" and "d") and an optional Segment (key "e"). EntryList orders legs by that
 * segment's distance and places legs whose segment is null last.
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class Leg extends JsonSerializable
{
    @SerializedName( "a" )
    private long startSeconds;

    @SerializedName( "b" )
    private long endSeconds;

    @SerializedName( "c" )
    private String name;

    @SerializedName( "d" )
    private String tag;

    @SerializedName( "e" )
    private Segment segment;

    public long getStartSeconds() {
        return startSeconds;
    }

    public long getEndSeconds() {
        return endSeconds;
    }

    public String getName() {
        return name;
    }

    public Segment getSegment() {
        return segment;
    }

    public String getTag() { return tag; }
}
