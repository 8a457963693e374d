package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

/**
 * A wrapper for an individual object
 */
public class PayloadHolder extends StatusRecord {

    @SerializedName( "a" )
    private Stop record;

    /**
     * @return The object
     */
    public Stop getRecord() {
        return record;
    }


    /**
     * Gson builds instances here. State stays 0 unless the JSON carries 'st'.
     */
    protected PayloadHolder() {
        super( 0, ( byte ) 0 );
    }

}
