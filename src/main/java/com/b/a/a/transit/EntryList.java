/*
 * Holds a Gson-mapped list of Leg entries under key "a" and hands it out sorted: each getEntries
 * call sorts the stored list in place with ENTRY_ORDER before returning it, so callers share the
 * reordered list.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntryList extends StatusRecord {

    private static final Comparator<Leg> ENTRY_ORDER = new Comparator() {

        @Override
        public int compare( final Object object, final Object object1 ) {
            return compareLegs( ( Leg ) object, ( Leg ) object1 );
        }

        // Orders legs by segment distance, largest first, and places legs without a segment after
        // all others, with ties keeping their order; e.g. distances 5, 12 and no segment sort to
        // 12, 5, none.
        public int compareLegs( final Leg leg, final Leg leg1 ) {
            int value = 1;
            if ( null != leg.getSegment() ) {
                if ( null != leg1.getSegment() ) {
                    value = leg.getSegment().getDistance() < leg1.getSegment().getDistance() ? 1 : ( leg.getSegment().getDistance() > leg1.getSegment().getDistance() ? -1 : 0 );
                } else {
                    value = -1;
                }
            } else if ( null == leg.getSegment() ) {
                value = ( null == leg1.getSegment() ) ? 0 : 1;
            } else {
                value = 0;
            }

            return value;
        }
    };

    @SerializedName( "a" )
    private List<Leg> entries;

    public List<Leg> getEntries() {
        // Mutates the stored list on every call; an unset list makes Collections.sort throw
        // NullPointerException, and so does a null element inside compareLegs.
        Collections.sort( entries, ENTRY_ORDER );
        return entries;
    }

    protected EntryList() {
        super( 0, ( byte ) 0 );
    }
}
