/*
 * Drives the native template interstitial shown in nativeInterView over maskView. When it shows,
 * it saves and hides the banner container, clears isInterAdLoadFail, records the time, shows the
 * mask and adds the close button. When it is dismissed, it clears templateAd, empties the view,
 * hides the mask, requests another through loadNativeInter and restores the banner. It uses the
 * same isInterAdLoadFail flag as the full-screen interstitial loader.
 */
package com.jallerel.sdk;

import android.util.Log;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

class NativeInterstitialInteractionListener implements MMTemplateAd.TemplateAdInteractionListener {

    @Override
    public void onError(MMAdError mmAdError) {
        outer.isInterShowed = false;
        // The shared interstitial failure flag is set, just as a failed full-screen load would set
        // it.
        outer.isInterAdLoadFail = true;
    }

    @Override
    public void onAdShow() {
        outer.isInterShowed = true;
        // The visibility is saved here and re-applied on dismissal unless it was GONE.
        outer.banner_container_status = outer.mBannerContainer.getVisibility();
        outer.mBannerContainer.setVisibility(View.GONE);

        outer.isInterAdLoadFail = false;
        outer.setInterLastTime(System.currentTimeMillis());
        outer.maskView.setVisibility(View.VISIBLE);
        outer.nativeInterView.addView(outer.btnNativeInterClose, outer.closeParam);
        Log.e(outer.TAG, "tempInter show");
    }

    @Override
    public void onAdDismissed() {
        outer.isInterShowed = false;
        outer.templateAd = null;
        // This also removes the close button added on show, so the next show can add it again;
        // adding a view that already has a parent would throw.
        outer.nativeInterView.removeAllViews();
        outer.maskView.setVisibility(View.GONE);
        outer.loadNativeInter();
        if (outer.banner_container_status != View.GONE)
            outer.mBannerContainer.setVisibility(outer.banner_container_status);
    }

    @Override
    public void onAdClicked() {

    }

    final XiaomiAds outer;

    NativeInterstitialInteractionListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
