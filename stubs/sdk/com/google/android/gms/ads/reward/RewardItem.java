// Stand-in for the Google Mobile Ads SDK's RewardItem: the stand-in rewarded ad grants no
// reward, so none is ever made.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
