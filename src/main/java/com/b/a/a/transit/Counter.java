/*
 * StatusRecord carrying two long offsets under keys "a" and "b" and a byte mode under key "c",
 * which Gson fills through these SerializedName keys and the getters return unchanged.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

public class Counter extends StatusRecord {

    @SerializedName( "a" )
    private long startOffset;

    @SerializedName( "b" )
    private long endOffset;

    @SerializedName( "c" )
    private byte mode;

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public byte getMode() {
        return mode;
    }

    protected Counter() {
        super( 0, ( byte ) 0 );
    }
}
