package com.b.values;

import com.google.gson.annotations.SerializedName;
import com.sdk.data.model.Typed;

/**
 * Sign-in, sent after NamedValue when a location is saved. The reply is Schedule.
 */
public class ExtendedReading extends Typed {

    /**
     * The protocol version, the leading argument of create.
     */
    @SerializedName("v")
    private int version;

    /**
     * The Android id of the device.
     */
    @SerializedName("a")
    private String deviceId;

    /**
     * The client platform; the client always sends 1.
     */
    @SerializedName("b")
    private byte platform;

    /**
     * MainActivity.getDateStyle(): the language of geo names and dates.
     */
    @SerializedName("c")
    private byte language;

    @SerializedName("d")
    private double latitude;

    @SerializedName("e")
    private double longitude;

    /**
     * MainActivity.getSearchQuery().
     */
    @SerializedName("f")
    private String searchQuery;

    /**
     * MainActivity.buildSignature(...): the signature of the sign-in.
     */
    @SerializedName("g")
    private String requestUrl;

    /**
     * The session key of the previous NamedValue. Absent on the first sign-in after start.
     */
    @SerializedName("h")
    private String sessionKey;

    @SerializedName("i")
    private String userAgent;

    /**
     * The saved install referrer.
     */
    @SerializedName("j")
    private String referrer;

    /**
     * The "pref_was_rated" preference.
     */
    @SerializedName("k")
    private boolean rated;

    private ExtendedReading() {
        super(1);
    }

    public static ExtendedReading create(int version, String deviceId, byte platform, byte language, double latitude, double longitude, String searchQuery, String requestUrl, String sessionKey, String userAgent, String referrer, boolean rated) {
        ExtendedReading request = new ExtendedReading();
        request.version = version;
        request.deviceId = deviceId;
        request.platform = platform;
        request.language = language;
        request.latitude = latitude;
        request.longitude = longitude;
        request.searchQuery = searchQuery;
        request.requestUrl = requestUrl;
        request.sessionKey = sessionKey;
        request.userAgent = userAgent;
        request.referrer = referrer;
        request.rated = rated;
        return request;
    }
}
