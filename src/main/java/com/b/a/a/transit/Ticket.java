/*
 * JsonSerializable ticket with a long serial, an anchor TimedPoint, an enabled flag and a long
 * expiry under keys "a" to "d"; TicketHolder wraps it together with quantity and refund data.
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class Ticket extends JsonSerializable
{
    @SerializedName( "a" )
    private long serial;

    @SerializedName( "b" )
    private TimedPoint anchor;

    @SerializedName( "c" )
    private boolean enabled;

    @SerializedName( "d" )
    private long expiry;

    public long getSerial() {
        return serial;
    }

    public TimedPoint getAnchor() {
        return anchor;
    }

    public boolean isEnabled() { return enabled; }

    public long getExpiry() {
        return expiry;
    }
}
