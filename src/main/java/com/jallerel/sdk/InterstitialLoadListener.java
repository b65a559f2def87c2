/*
 * Receives load results for the portrait interstitial. A non-null ad is stored as mInterstitialAd,
 * with isInterAdReady set and isInterAdLoadFail cleared. A null ad or an error sets the failure
 * flag.
 */
package com.jallerel.sdk;

import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

class InterstitialLoadListener implements MMAdFullScreenInterstitial.FullScreenInterstitialAdListener {

    @Override
    public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
        // A null ad on the loaded callback means the request returned no fill, so it is recorded
        // as a failure.
        if(ad != null) {
            outer.isInterAdLoadFail = false;
            outer.isInterAdReady = true;
            outer.mInterstitialAd = ad;
            Log.e(outer.TAG, "插屏加载成功");
        }
        else {
            outer.isInterAdLoadFail = true;
            Log.e(outer.TAG, "插屏加载广告失败，无广告填充");
        }
    }

    @Override
    public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
        // The previously stored ad and ready flag are left as they are.
        outer.isInterAdLoadFail = true;
        Log.e(outer.TAG, "插屏加载广告失败, "+mmAdError.toString());
    }

    final XiaomiAds outer;

    InterstitialLoadListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
