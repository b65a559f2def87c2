package com.jallerel.sdk;

import java.util.TimerTask;

class XiaomiAdsClosure4 extends TimerTask {

    @Override
    public void run() {
        if (!outer.isPause && outer.bannerOpen && !outer.removeBanner) {
            outer.log("start load banner");
            outer.loadNativeBannerAd();
        }
    }

    final XiaomiAds outer;

    XiaomiAdsClosure4(XiaomiAds paramAdNetworkAds) {
        outer = paramAdNetworkAds;
    }
}
