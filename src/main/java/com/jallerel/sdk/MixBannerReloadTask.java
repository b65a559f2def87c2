/*
 * A TimerTask that, on each run, requests the next banner, alternating between native and regular
 * banners.
 */
package com.jallerel.sdk;

import java.util.TimerTask;

class MixBannerReloadTask extends TimerTask {

    @Override
    public void run() {
        // Nothing loads while the app is paused, banners are closed, or the banner has been
        // removed.
        if (!outer.isPause && outer.bannerOpen && !outer.removeBanner) {
            outer.log("start load mix banner");
            // alternate between native and regular banners
           if (outer.current_banner_index % 2 == 0)
               outer.loadNativeBannerAd();
           else
               outer.loadBanner();
            // The counter advances only when a load is made, so skipped runs keep the order: index
            // 0 loads native, 1 regular, 2 native.
            outer.current_banner_index++;
        }
    }

    final XiaomiAds outer;

    MixBannerReloadTask(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
