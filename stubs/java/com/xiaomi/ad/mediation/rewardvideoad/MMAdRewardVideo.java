/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a plain reward video service
 * that lets the code run. A load answers with one video through the listener (an empty placement id
 * is an invalid request). The listener has both forms the callers use: the list form, which hands
 * its first video on to the single-video form.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdRewardVideo {
    private final String tagId;

    public MMAdRewardVideo(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onRewardVideoAdLoadError(new MMAdError(MMAdError.LOAD_INVALID_REQUEST, "empty tag id"));
            return;
        }
        listener.onRewardVideoAdLoaded(Collections.singletonList(new MMRewardVideoAd()));
        listener.onRewardVideoCached();
    }

    public interface RewardVideoAdListener {
        default void onRewardVideoCached() {
        }

        default void onRewardVideoAdLoaded(List<MMRewardVideoAd> ads) {
            onRewardVideoAdLoaded(ads.get(0));
        }

        default void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
        }

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
