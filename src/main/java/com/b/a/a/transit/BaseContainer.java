/*
 * StatusRecord with no fields of its own whose subclasses start with type ID 0 and state 0.
 */
package com.b.a.a.transit;

public class BaseContainer extends StatusRecord {
    protected BaseContainer() {
        super( 0, ( byte ) 0 );
    }
}
