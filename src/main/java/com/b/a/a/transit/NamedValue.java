/*
 * StatusRecord holding a name String under key "a" and a long size under key "b", both exposed
 * read-only.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class NamedValue extends StatusRecord {

    @SerializedName( "a" )
    private String name;

    @SerializedName( "b" )
    private long size;

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    protected NamedValue() {
        super( 0, ( byte ) 0 );
    }
}
