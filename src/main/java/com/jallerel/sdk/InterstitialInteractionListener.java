/*
 * Tracks show, close and render-failure events for the portrait full-screen interstitial held in
 * XiaomiAds.mInterstitialAd, and keeps the outer object's flags in step. When the ad shows, it
 * records the time, saves the banner container's visibility and hides the container. When the ad
 * closes or fails to render, it clears and destroys the ad, requests another through loadInter,
 * and puts the saved visibility back. The other events only log.
 */
package com.jallerel.sdk;

import android.view.View;

import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

class InterstitialInteractionListener implements MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener {

    @Override
    public void onAdShown(MMFullScreenInterstitialAd ad) {
        outer.log("onInterAdShow");
        outer.setInterLastTime(System.currentTimeMillis());
        // The visibility is saved before hiding so it can be restored later; a saved GONE is never
        // re-applied because of the checks below.
        outer.banner_container_status = outer.mBannerContainer.getVisibility();
        outer.mBannerContainer.setVisibility(View.GONE);
        outer.isInterShowed = true;
    }

    @Override
    public void onAdClicked(MMFullScreenInterstitialAd ad) {
        outer.log("onInterAdClick");
    }

    @Override
    public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
        outer.log("onInterAdComplete");
    }

    @Override
    public void onAdClosed(MMFullScreenInterstitialAd ad) {
        // A callback from an ad that is no longer the current one is ignored, so it cannot clear
        // or destroy a newer loaded ad.
        if (ad != outer.mInterstitialAd)
            return;

        outer.isInterShowed = false;
        outer.log("onInterAdClose");
        outer.mInterstitialAd = null;
        outer.isInterAdReady = false;

        // The outer reference and ready flag are cleared first, so no caller can reach the
        // destroyed ad through mInterstitialAd.
        ad.onDestroy();
        outer.loadInter();
        if (outer.banner_container_status != View.GONE)
            outer.mBannerContainer.setVisibility(outer.banner_container_status);
    }

    @Override
    public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
        outer.log("onInterAdSkip");
    }

    @Override
    public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMsg) {
        if (ad != outer.mInterstitialAd)
            return;

        outer.isInterShowed = false;
        outer.log("onInterAdFail:" + errorCode + " " + errorMsg);
        outer.mInterstitialAd = null;
        outer.isInterAdReady = false;

        ad.onDestroy();
        // Here the banner is restored before the reload is requested, the reverse of onAdClosed.
        if (outer.banner_container_status != View.GONE)
            outer.mBannerContainer.setVisibility(outer.banner_container_status);
        outer.loadInter();
    }

    final XiaomiAds outer;

    InterstitialInteractionListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
