// Stand-in for the Google Mobile Ads SDK's NativeAd: only its Image type is named (the blank
// native ad of the stand-in has no icon).
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
