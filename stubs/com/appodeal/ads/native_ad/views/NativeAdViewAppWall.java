// A plain stand-in for the Appodeal ad SDK's native ad view (an ad service, not served here):
// an empty view.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.view.View;

import com.appodeal.ads.NativeAd;

public class NativeAdViewAppWall extends View {

    public NativeAdViewAppWall(Context context, NativeAd nativeAd) {
        super(context);
    }
}
