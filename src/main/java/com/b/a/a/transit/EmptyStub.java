/*
 * StatusRecord that adds no data and is built with type ID 0 and state 0.
 */
package com.b.a.a.transit;

public class EmptyStub extends StatusRecord
{
    protected EmptyStub() {
        super( 0, ( byte ) 0 );
    }
}
