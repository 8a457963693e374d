/*
 * JsonSerializable step holding an origin TimedPoint, an int index, departure, arrival and
 * duration longs, and route name and code strings, which Gson maps to keys "a" through "g". Bucket
 * collects these steps in a list.
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class RouteStep extends JsonSerializable {
    @SerializedName( "a" )
    private TimedPoint origin;

    @SerializedName( "b" )
    private int index;

    @SerializedName( "c" )
    private long departure;

    @SerializedName("d")
    private String routeName;

    @SerializedName("e")
    private String code;

    @SerializedName( "f" )
    private long arrival;

    /**
     * Duration is stored as its own value; no getter derives it from departure and arrival.
     */
    @SerializedName( "g" )
    private long duration;

    public TimedPoint getOrigin() {
        return origin;
    }

    public int getIndex() {
        return index;
    }

    public long getDeparture() {
        return departure;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getCode() {
        return code;
    }

    public long getArrival() {
        return arrival;
    }

    public long getDuration() {
        return duration;
    }
}
