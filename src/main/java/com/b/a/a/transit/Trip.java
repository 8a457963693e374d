/*
 * JsonSerializable trip record holding an ID, an anchor TimedPoint, created and updated times, a
 * headline and subtitle, passenger, capacity, seat and priority counts, an active flag, a list of
 * Stop objects and a flags byte, all read by Gson from single-letter keys. TripBatch and LegBatch
 * hold lists of trips, and TripHolder holds a single one.
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Trip extends JsonSerializable
{
    @SerializedName( "a" )
    private long tripId;

    @SerializedName( "b" )
    private TimedPoint anchor;

    @SerializedName( "c" )
    private long updatedAt;

    @SerializedName( "d" )
    private String headline;

    @SerializedName( "e" )
    private String subtitle;

    @SerializedName("f")
    private long createdAt;

    @SerializedName( "g" )
    private int passengers;

    @SerializedName("h")
    private int capacity;

    @SerializedName("i")
    private int seats;

    /**
     * A plain JSON field; Trip extends JsonSerializable rather than StatusRecord, so this flag has
     * no link to the state byte behind StatusRecord.isActive.
     */
    @SerializedName("j")
    private boolean active;

    @SerializedName( "k" )
    private int priority;

    @SerializedName("l")
    private List<Stop> stops;

    @SerializedName("n")
    private byte flags;

    public long getTripId() {
        return tripId;
    }

    public TimedPoint getAnchor() {
        return anchor;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getCreatedAt() { return createdAt; }

    public int getPassengers() { return passengers; }

    public int getCapacity() {
        return capacity;
    }

    public int getSeats() {
        return seats;
    }

    public boolean isActive() {
        return active;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the stored list without sorting, so stops stay in the order they were read, unlike
     * EntryList.getEntries.
     */
    public List<Stop> getStops() {
        return stops;
    }

    public int getPriority() {
        return priority;
    }

    public byte getFlags() {
        return flags;
    }
}
