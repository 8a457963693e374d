package com.b.a.a.transit;

/** A record with the type -2 */
public class Sentinel extends StatusRecord
{
    /**
     * This is private, so outside this class only reflection, such as Gson's, can create
     * instances.
     */
    private Sentinel() {
        super( -2, ( byte ) 0 );
    }
}
