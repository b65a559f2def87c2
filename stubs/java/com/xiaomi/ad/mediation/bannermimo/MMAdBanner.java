/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a plain banner service that
 * lets the code run. A load answers with one banner through the listener (an empty placement id is
 * an invalid request).
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String tagId;

    public MMAdBanner(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onBannerAdLoadError(new MMAdError(MMAdError.LOAD_INVALID_REQUEST, "empty tag id"));
            return;
        }
        listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config)));
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }
}
