/*
 * StatusRecord wrapping a single TimedPoint read from key "a" and returned unchanged by getItem.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class ItemHolder extends StatusRecord {

    @SerializedName( "a" )
    private TimedPoint item;

    public TimedPoint getItem() {
        return item;
    }

    protected ItemHolder() {
        super( 0, ( byte ) 0 );
    }
}
