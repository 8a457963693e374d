/*
 * StatusRecord with no fields of its own, created with type ID 0 and state 0.
 */
package com.b.a.a.transit;

public class EmptyRecord extends StatusRecord {
    protected EmptyRecord() {
        super( 0, ( byte ) 0 );
    }
}
