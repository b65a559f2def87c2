/*
 * Stores a loaded landscape reward video in mRewardVideoAdLand and clears isVideoLandLoadFail. A
 * null ad (a request with no fill) or a load error sets that flag instead. No ready flag is set
 * here; only the reference and the failure flag change.
 */
package com.jallerel.sdk;

import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

class RewardVideoLandLoadListener implements MMAdRewardVideo.RewardVideoAdListener {

    @Override
    public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
        // A loaded callback with null is counted as a failure.
        if(ad != null) {
            outer.isVideoLandLoadFail = false;
            outer.mRewardVideoAdLand = ad;
            Log.e(outer.TAG, "横屏激励加载成功");
        }
        else {
            outer.isVideoLandLoadFail = true;
            Log.e(outer.TAG, "横屏激励请求成功，但无填充");
        }
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError mmAdError) {
        // Any earlier mRewardVideoAdLand is left as it was.
        outer.isVideoLandLoadFail = true;
        Log.e(outer.TAG, "横屏激励加载失败"+ mmAdError.toString());
    }

    final XiaomiAds outer;

    RewardVideoLandLoadListener(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
