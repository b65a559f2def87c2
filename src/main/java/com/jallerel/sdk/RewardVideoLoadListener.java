/*
 * Stores a loaded portrait reward video in mRewardVideoAd and clears isVideoAdLoadFail. A null ad
 * or a load error sets the flag instead. No ready flag exists here; only the reference and the
 * failure flag change.
 */
package com.jallerel.sdk;

import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

class RewardVideoLoadListener implements MMAdRewardVideo.RewardVideoAdListener {

    @Override
    public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
        // A null ad on the loaded callback means no fill and counts as a failure.
        if(ad != null) {
            outer.isVideoAdLoadFail = false;
            outer.mRewardVideoAd = ad;
            Log.e(outer.TAG, "激励广告加载成功");
        }
        else {
            outer.isVideoAdLoadFail = true;
            Log.e(outer.TAG, "激励广告请求成功，但无填充");
        }
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError mmAdError) {
        // Any earlier mRewardVideoAd is not cleared here.
        outer.isVideoAdLoadFail = true;
        Log.e(outer.TAG, "激励广告加载失败"+ mmAdError.toString());
    }

    final XiaomiAds outer;

    RewardVideoLoadListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
