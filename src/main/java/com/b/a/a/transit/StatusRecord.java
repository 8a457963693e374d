package com.b.a.a.transit;

import com.sdk.data.model.Typed;
import com.google.gson.annotations.SerializedName;

/**
 * A base class for records that carry a type and a state
 */
public class StatusRecord extends Typed {

    /**
     * Wire key for the state. Renaming the field is harmless, but changing the key breaks parsing.
     */
    @SerializedName( "st" )
    private final byte state;

    /**
     * @param type The type ID
     * @param state The state
     */
    public StatusRecord( final int type, final byte state ) {
        super( type );
        this.state = state;
    }

    /**
     * @return Whether the state is 1
     */
    public boolean isActive() {
        // Only state 1 is active. Subclasses start at 0, so a record lacking 'st' reads as
        // inactive.
        return 1 == state;
    }
}
