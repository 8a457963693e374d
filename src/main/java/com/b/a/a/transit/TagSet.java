/*
 * BaseContainer holding a Set of tag strings under key "a"; it starts with type ID 0 and state 0.
 */
package com.b.a.a.transit;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class TagSet extends BaseContainer {

    @SerializedName( "a" )
    private Set<String> tags;

    public Set<String> getTags() {
        return tags;
    }
}
