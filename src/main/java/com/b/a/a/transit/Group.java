/*
 * StatusRecord pairing one Label under key "a" with a list of Measurement points under key "b";
 * each Measurement adds coordinates to a Label.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Group extends StatusRecord {

    @SerializedName( "a" )
    private Label details;

    @SerializedName( "b" )
    private List<Measurement> points;

    public Label getDetails() {
        return details;
    }

    public List<Measurement> getPoints() {
        return points;
    }

    protected Group() {
        super( 0, ( byte ) 0 );
    }
}
