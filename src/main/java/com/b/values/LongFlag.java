package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Likes or unlikes a photo. The reply is TicketHolder.
 */
public class LongFlag extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    @SerializedName("a")
    private long photoId;

    /**
     * True likes, false unlikes.
     */
    @SerializedName("b")
    private boolean liked;

    private LongFlag() {
        super(15);
    }

    public static LongFlag create(int version, long photoId, boolean liked) {
        LongFlag request = new LongFlag();
        request.version = version;
        request.photoId = photoId;
        request.liked = liked;
        return request;
    }

    public String build() {
        return toJson();
    }
}
