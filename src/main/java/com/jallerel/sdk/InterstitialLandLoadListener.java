/*
 * Receives load results for the landscape interstitial and publishes them on XiaomiAds. A non-null
 * ad becomes mInterstitialAdLand, with the ready flag set and the failure flag cleared. A null ad
 * or a load error sets isInterLandLoadFail instead.
 */
package com.jallerel.sdk;

import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

class InterstitialLandLoadListener implements MMAdFullScreenInterstitial.FullScreenInterstitialAdListener {

    @Override
    public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
        // A successful callback that delivers null is treated as no fill and counts as a failure.
        if(ad != null) {
            outer.isInterLandLoadFail = false;
            outer.isInterLandReady = true;
            outer.mInterstitialAdLand = ad;
            Log.e(outer.TAG, "横屏插屏加载成功");
        }
        else {
            outer.isInterLandLoadFail = true;
            Log.e(outer.TAG, "横屏插屏加载广告失败，无广告填充");
        }
    }

    @Override
    public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
        // The ad reference and isInterLandReady are not changed here; the interaction listener
        // clears them.
        outer.isInterLandLoadFail = true;
        Log.e(outer.TAG, "横屏插屏加载广告失败, "+mmAdError.toString());
    }

    final XiaomiAds outer;

    InterstitialLandLoadListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
