/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a plain splash service that
 * lets the code run. loadAndShow puts a plain view into the splash container of the request,
 * reports it shown, then dismissed (an empty placement id is an error instead).
 */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdSplash {
    private final String tagId;

    public MMAdSplash(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void loadAndShow(MMAdConfig config, SplashAdInteractionListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onError(new MMAdError(MMAdError.LOAD_INVALID_REQUEST, "empty tag id"));
            return;
        }
        ViewGroup container = config.getSplashContainer();
        if (container != null) {
            View view = new View(container.getContext());
            view.setBackgroundColor(Color.LTGRAY);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Both fire at once here, while a real splash is dismissed only after its display time.
        listener.onAdShow();
        listener.onAdDismissed();
    }

    public interface SplashAdInteractionListener {
        void onAdSkip();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
