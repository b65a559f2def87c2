/*
 * A TimerTask that requests a native banner on each run, but skips the request while paused, while
 * banners are closed, or once the banner has been removed.
 */
package com.jallerel.sdk;

import java.util.TimerTask;

class NativeBannerReloadTask extends TimerTask {

    @Override
    public void run() {
        if (!outer.isPause && outer.bannerOpen && !outer.removeBanner) {
            outer.log("start load banner");
            outer.loadNativeBannerAd();
        }
    }

    final XiaomiAds outer;

    NativeBannerReloadTask(XiaomiAds xiaomiAds) {
        outer = xiaomiAds;
    }
}
