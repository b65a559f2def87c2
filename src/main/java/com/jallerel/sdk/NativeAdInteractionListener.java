/*
 * Handles events for the native template ad shown in nativeView. When it shows, it marks an ad as
 * showing, adds the close button, and records the time unless fillGapWithNativeAd returns true.
 * When it is dismissed, it calls hideNativeAd. An error clears nativeAd, sets nativeAdLoadFail and
 * restores the banner's saved visibility.
 */
package com.jallerel.sdk;

import android.util.Log;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

class NativeAdInteractionListener implements MMTemplateAd.TemplateAdInteractionListener {

    @Override
    public void onError(MMAdError mmAdError) {
        outer.isInterShowed = false;
        outer.nativeAd = null;
        outer.nativeAdLoadFail = true;
        if (outer.banner_container_status != View.GONE)
            outer.mBannerContainer.setVisibility(outer.banner_container_status);
    }

    @Override
    public void onAdShow() {
        outer.isInterShowed = true;
        // The interstitial timestamp is updated only when fillGapWithNativeAd() returns false.
        if(!outer.fillGapWithNativeAd())
            outer.setInterLastTime(System.currentTimeMillis());
        // The close button is attached on each show, using the shared closeParam layout.
        outer.nativeView.addView(outer.btnNativeClose, outer.closeParam);
        Log.e(outer.TAG, "tempInter show");
        outer.showNative = true;
    }

    @Override
    public void onAdDismissed() {
        outer.hideNativeAd();
        outer.isInterShowed = false;
    }

    @Override
    public void onAdClicked() {

    }

    final XiaomiAds outer;

    NativeAdInteractionListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
