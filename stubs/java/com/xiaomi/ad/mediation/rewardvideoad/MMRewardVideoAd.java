/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a loaded reward video.
 * showAd plays it through: the listener hears shown, video complete, reward, closed, in that order.
 * Both listener forms the callers use are offered.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    private AdInteractionListener listener;
    private RewardVideoAdInteractionListener adListener;

    MMRewardVideoAd() {
    }

    public void setInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.adListener = listener;
    }

    /**
     * This stub ignores the activity and fires every callback at once, in order, before showAd
     * returns; the real SDK plays the video full screen and reports these as the player watches.
     */
    public void showAd(Activity activity) {
        if (listener != null) {
            listener.onAdShown();
            listener.onAdVideoComplete();
            listener.onAdReward(new Bundle());
            listener.onAdClosed();
        }
        if (adListener != null) {
            adListener.onAdShown(this);
            adListener.onAdVideoComplete(this);
            adListener.onAdReward(this, new MMAdReward());
            adListener.onAdClosed(this);
        }
    }

    public void destroy() {
        listener = null;
        adListener = null;
    }

    public interface AdInteractionListener {
        void onAdLeftApplication();

        void onAdClick();

        void onAdLoaded();

        void onAdError(MMAdError error);

        void onAdClosed();

        void onAdShown();

        void onAdVideoComplete();

        void onAdReward(Bundle bundle);
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
