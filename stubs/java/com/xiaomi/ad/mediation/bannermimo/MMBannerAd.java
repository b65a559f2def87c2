/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): a loaded banner. show puts a
 * plain view into the banner container of the request and reports it shown; a click on that view
 * closes the banner as its close mark would (view removed, onAdDismissed).
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    private final MMAdConfig config;
    private View view;

    MMBannerAd(MMAdConfig config) {
        this.config = config;
    }

    public void show(AdBannerActionListener listener) {
        ViewGroup container = config.getBannerContainer();
        if (container != null) {
            view = new View(container.getContext());
            view.setBackgroundColor(Color.LTGRAY);
            view.setOnClickListener(v -> {
                destroy();
                listener.onAdDismissed();
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public interface AdBannerActionListener {
        void onAdDismissed();

        void onAdShow();

        void onAdClicked();

        void onAdRenderFail(int code, String msg);
    }
}
