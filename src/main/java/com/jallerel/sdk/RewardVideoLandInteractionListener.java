/*
 * Handles playback events for the landscape reward video stored in mRewardVideoAdLand. An error or
 * a close clears the reference, destroys the ad and requests another through loadRewardVideoLand.
 * A reward reports to the same videoCallBack the portrait listener uses. The other events only
 * log.
 */
package com.jallerel.sdk;

import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

class RewardVideoLandInteractionListener implements MMRewardVideoAd.RewardVideoAdInteractionListener {

    @Override
    public void onAdShown(MMRewardVideoAd ad) {
        outer.log("onRewardLandShow");
    }

    @Override
    public void onAdClicked(MMRewardVideoAd ad) {
        outer.log("onRewardLandClick");
    }

    @Override
    public void onAdError(MMRewardVideoAd ad, MMAdError mmAdError) {
        // Only the current landscape ad is handled; a late callback from a replaced ad leaves the
        // state alone.
        if (ad != outer.mRewardVideoAdLand)
            return;

        outer.log("onRewardLandError:" + mmAdError);
        outer.mRewardVideoAdLand = null;
        // The ad is destroyed after the reference is cleared, so mRewardVideoAdLand stays null
        // until RewardVideoLandLoadListener stores a new one.
        ad.destroy();
        outer.loadRewardVideoLand();
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd ad) {
        outer.log("onRewardLandComplete");
    }

    @Override
    public void onAdClosed(MMRewardVideoAd ad) {
        if (ad != outer.mRewardVideoAdLand)
            return;

        outer.log("onRewardLandClose");
        outer.mRewardVideoAdLand = null;
        ad.destroy();
        outer.loadRewardVideoLand();
    }

    @Override
    public void onAdReward(MMRewardVideoAd ad, MMAdReward mmAdReward) {
        Log.i(outer.TAG, "onRewardLandReward");
        // No callback is made when videoCallBack is null, and no current-ad check is applied here.
        if (outer.videoCallBack != null)
            outer.videoCallBack.onVideoFinished();
    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd ad) {
        outer.log("onRewardLandSkip");
    }

    final XiaomiAds outer;

    RewardVideoLandInteractionListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
