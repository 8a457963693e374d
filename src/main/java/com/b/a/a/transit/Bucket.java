/*
 * StatusRecord that Gson fills with a list of RouteStep entries under key "a" and an int total
 * under key "b", both exposed read-only.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Bucket extends StatusRecord {

    @SerializedName("a")
    private List<RouteStep> hops;

    @SerializedName("b")
    private int total;

    public List<RouteStep> getHops() {
        return hops;
    }

    public int getTotal() {
        return total;
    }

    protected Bucket() {
        super( 0, ( byte ) 0 );
    }
}
