/*
 * StatusRecord carrying one Ticket under key "a", an int quantity under key "b" and a refundable
 * flag under key "c"; the enabled flag and the expiry stay on the Ticket itself.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

/**
 * A wrapper for an individual ticket
 */
public class TicketHolder extends StatusRecord {

    @SerializedName( "a" )
    private Ticket ticket;

    @SerializedName( "b" )
    private int quantity;

    @SerializedName("c")
    private boolean refundable;

    /**
     * @return The ticket
     */
    public Ticket getTicket() { return ticket; }

    public int getQuantity() {
        return quantity;
    }

    public boolean isRefundable() {
        return refundable;
    }

    protected TicketHolder() {
        super( 0, ( byte ) 0 );
    }

}
