// A plain stand-in for the Appodeal ad SDK (an ad service, not served here): it keeps the
// application context that ExceptionStore reads and loads no ads.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {

    public static final int NATIVE = 512;

    public static Context context;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        context = activity.getApplicationContext();
    }

    public static void cache(Activity activity, int adType, int count) {
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }
}
