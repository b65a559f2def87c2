/*
 * Handles playback events for the portrait reward video stored in mRewardVideoAd. An error or a
 * close clears the reference, destroys the ad and requests a replacement through loadRewardVideo.
 * A reward calls videoCallBack.onVideoFinished when a callback is set. The other events only log.
 */
package com.jallerel.sdk;

import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

class RewardVideoInteractionListener implements MMRewardVideoAd.RewardVideoAdInteractionListener {

    @Override
    public void onAdShown(MMRewardVideoAd ad) {
        outer.log("onRewardAdShow");
    }

    @Override
    public void onAdClicked(MMRewardVideoAd ad) {
        outer.log("onRewardAdClick");
    }

    @Override
    public void onAdError(MMRewardVideoAd ad, MMAdError mmAdError) {
        // A callback from an ad other than the current one is ignored, so it cannot destroy or
        // replace a newer ad.
        if (ad != outer.mRewardVideoAd)
            return;

        outer.log("onRewardAdError:" + mmAdError);
        outer.mRewardVideoAd = null;
        // The reference is cleared before destroy, so until RewardVideoLoadListener stores a new
        // ad, mRewardVideoAd stays null.
        ad.destroy();
        outer.loadRewardVideo();
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd ad) {
        outer.log("onRewardAdComplete");
    }

    @Override
    public void onAdClosed(MMRewardVideoAd ad) {
        if (ad != outer.mRewardVideoAd)
            return;

        outer.log("onRewardAdClose");
        outer.mRewardVideoAd = null;
        ad.destroy();
        outer.loadRewardVideo();
    }

    @Override
    public void onAdReward(MMRewardVideoAd ad, MMAdReward mmAdReward) {
        Log.i(outer.TAG, "onAdReward");
        // When videoCallBack is null, the reward is only logged. This method has no current-ad
        // check, unlike onAdError and onAdClosed.
        if (outer.videoCallBack != null)
            outer.videoCallBack.onVideoFinished();
    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd ad) {
        outer.log("onRewardAdSkip");
    }

    final XiaomiAds outer;

    RewardVideoInteractionListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
