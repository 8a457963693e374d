package com.b.values;

import com.sdk.data.model.Typed;

/**
 * A request type with no sender in the client; it is here for JsonUtils' table.
 */
public class EmptyMeasurement extends Typed {

    protected EmptyMeasurement() {
        super(17);
    }
}
