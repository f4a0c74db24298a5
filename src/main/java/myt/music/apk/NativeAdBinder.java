package myt.music.apk;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Holds a native ad view inflated from R.layout.native_banner_admob and registers its headline
 * and call-to-action views with it. It serves as the holder of ad rows in the result list, and
 * for the native banner it finds the ad view last added to the container it is given.
 */
public class NativeAdBinder extends RecyclerView.ViewHolder {

    private final UnifiedNativeAdView adView;

    public NativeAdBinder(@NonNull View view) {
        super(view);
        adView = findAdView(view);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    }

    private static UnifiedNativeAdView findAdView(View view) {
        if (view instanceof UnifiedNativeAdView) {
            return (UnifiedNativeAdView) view;
        }
        ViewGroup container = (ViewGroup) view;
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof UnifiedNativeAdView) {
                return (UnifiedNativeAdView) container.getChildAt(i);
            }
        }
        throw new IllegalArgumentException("No native ad view in " + view);
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
