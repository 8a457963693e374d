// A plain stand-in for the Appodeal ad SDK's native ad (an ad service, not served here); the
// stand-in never hands one out.
package com.appodeal.ads;

public interface NativeAd {
}
