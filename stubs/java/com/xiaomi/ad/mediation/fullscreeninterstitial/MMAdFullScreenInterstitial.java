/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a plain full-screen
 * interstitial service that lets the code run. A load answers with one ad through the listener (an
 * empty placement id is an invalid request). The listener has both forms the callers use: the list
 * form, which hands its first ad on to the single-ad form.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdFullScreenInterstitial {
    private final String tagId;

    public MMAdFullScreenInterstitial(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onFullScreenAdLoadError(new MMAdError(MMAdError.LOAD_INVALID_REQUEST, "empty tag id"));
            return;
        }
        listener.onFullScreenAdLoaded(Collections.singletonList(new MMFullScreenInterstitialAd()));
    }

    public interface FullScreenInterstitialAdListener {
        default void onFullScreenAdLoaded(List<MMFullScreenInterstitialAd> ads) {
            onFullScreenInterstitialAdLoaded(ads.get(0));
        }

        default void onFullScreenAdLoadError(MMAdError error) {
            onFullScreenInterstitialAdLoadError(error);
        }

        default void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
        }

        default void onFullScreenInterstitialAdLoadError(MMAdError error) {
        }
    }
}
