/*
 * JsonSerializable value with an int count under key "a" and a String title under key "b";
 * Measurement extends it and adds keys "c" and "d".
 */
package com.b.a.a.transit;

import com.sdk.data.model.JsonSerializable;
import com.google.gson.annotations.SerializedName;

public class Label extends JsonSerializable {

    @SerializedName("a")
    private int count;

    @SerializedName("b")
    private String title;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }
}
