/*
 * StatusRecord holding a list of Label items under key "a", returned without sorting by getItems.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeyList extends StatusRecord {

    @SerializedName( "a" )
    private List<Label> items;

    public List<Label> getItems() {
        return items;
    }

    protected KeyList() {
        super( 0, ( byte ) 0 );
    }
}
