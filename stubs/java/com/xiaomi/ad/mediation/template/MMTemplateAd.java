/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a loaded native template ad.
 * showAd puts a plain view into the template container of the request and reports it shown; a
 * click on that view closes the ad as its close mark would (view removed, onAdDismissed).
 */
package com.xiaomi.ad.mediation.template;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {
    private final MMAdConfig config;

    MMTemplateAd(MMAdConfig config) {
        this.config = config;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        ViewGroup container = config.getTemplateContainer();
        if (container != null) {
            View view = new View(container.getContext());
            view.setBackgroundColor(Color.LTGRAY);
            view.setOnClickListener(v -> {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                listener.onAdDismissed();
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listener.onAdShow();
    }

    public interface TemplateAdInteractionListener {
        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
