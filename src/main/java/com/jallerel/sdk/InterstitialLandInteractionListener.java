/*
 * Handles events for the landscape full-screen interstitial in XiaomiAds.mInterstitialAdLand, the
 * same way the portrait listener does. When the ad shows, it stores the time, saves and hides the
 * banner container, and sets isInterShowed. When the ad closes or fails to render, it clears the
 * reference and isInterLandReady, destroys the ad, requests another through loadInterLand, and
 * restores the banner's saved visibility. It shares banner_container_status and isInterShowed with
 * the portrait listener.
 */
package com.jallerel.sdk;

import android.view.View;

import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

class InterstitialLandInteractionListener implements MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener {

    @Override
    public void onAdShown(MMFullScreenInterstitialAd ad) {
        outer.log("onInterLandShow");
        outer.setInterLastTime(System.currentTimeMillis());
        // The saved visibility is what the close and failure handlers re-apply, unless it was
        // GONE.
        outer.banner_container_status = outer.mBannerContainer.getVisibility();
        outer.mBannerContainer.setVisibility(View.GONE);
        outer.isInterShowed = true;
    }

    @Override
    public void onAdClicked(MMFullScreenInterstitialAd ad) {
        outer.log("onInterLandClick");
    }

    @Override
    public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
        outer.log("onInterLandComplete");
    }

    @Override
    public void onAdClosed(MMFullScreenInterstitialAd ad) {
        // Only the current landscape ad is handled; a late callback from a replaced ad is dropped
        // without touching state.
        if (ad != outer.mInterstitialAdLand)
            return;

        outer.isInterShowed = false;
        outer.log("onInterLandClose");
        outer.mInterstitialAdLand = null;
        outer.isInterLandReady = false;

        // The reference is nulled before destroy, so isInterLandReady stays false until
        // InterstitialLandLoadListener reports a new ad.
        ad.onDestroy();
        outer.loadInterLand();
        if (outer.banner_container_status != View.GONE)
            outer.mBannerContainer.setVisibility(outer.banner_container_status);
    }

    @Override
    public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
        outer.log("onInterLandSkip");
    }

    @Override
    public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMsg) {
        if (ad != outer.mInterstitialAdLand)
            return;

        outer.isInterShowed = false;
        outer.log("onInterLandFail:" + errorCode + " " + errorMsg);
        outer.mInterstitialAdLand = null;
        outer.isInterLandReady = false;

        ad.onDestroy();
        if (outer.banner_container_status != View.GONE)
            outer.mBannerContainer.setVisibility(outer.banner_container_status);
        outer.loadInterLand();
    }

    final XiaomiAds outer;

    InterstitialLandInteractionListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
