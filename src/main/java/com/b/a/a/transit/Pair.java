/*
 * StatusRecord holding one primary Label under key "a" and a list of further Label objects under
 * key "b", both read-only.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Pair extends StatusRecord {

    @SerializedName("a")
    private Label primary;

    @SerializedName( "b" )
    private List<Label> others;

    public Label getPrimary() {
        return primary;
    }

    public List<Label> getOthers() {
        return others;
    }

    protected Pair() {
        super( 0, ( byte ) 0 );
    }
}
