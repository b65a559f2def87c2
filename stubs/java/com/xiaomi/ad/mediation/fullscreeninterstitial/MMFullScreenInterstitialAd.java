/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a loaded full-screen
 * interstitial. showAd plays it through: the listener hears shown, video complete, closed, in that
 * order. Both listener forms the callers use are offered.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

public class MMFullScreenInterstitialAd {
    private AdInteractionListener listener;
    private FullScreenInterstitialAdInteractionListener adListener;

    MMFullScreenInterstitialAd() {
    }

    public void setInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.adListener = listener;
    }

    /**
     * Here all callbacks fire before showAd returns, while a real interstitial reports them while
     * it is on screen.
     */
    public void showAd(Activity activity) {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdShown();
            listener.onAdClosed();
        }
        if (adListener != null) {
            adListener.onAdShown(this);
            adListener.onAdVideoComplete(this);
            adListener.onAdClosed(this);
        }
    }

    public void onDestroy() {
        listener = null;
        adListener = null;
    }

    public interface AdInteractionListener {
        void onAdLeftApplication();

        void onAdClick();

        void onAdOpened();

        void onAdError(MMAdError error);

        void onAdClosed();

        void onAdShown();

        void onAdSkip();
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMsg);
    }
}
