/*
 * Range checks for a latitude in [-90, 90] and a longitude in [-180, 180], bounds included; NaN
 * fails both.
 */
package com.sdk.data.model;

public final class Coordinates {

    private static boolean isValidLatitude(double lat) {
        return lat >= -90d && lat <= 90d;
    }

    private static boolean isValidLongitude(double lon) {
        return lon >= -180d && lon <= 180d;
    }

    public static boolean isValid(double lat, double lon) {
        return isValidLatitude(lat) && isValidLongitude(lon);
    }

}
