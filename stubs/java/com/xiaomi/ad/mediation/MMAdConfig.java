/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): the ad request settings the
 * project fills in, with the containers the stand-in ad services put their plain views into (the
 * activities are not needed by the stand-in).
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int viewWidth;
    public int viewHeight;
    public int imageWidth;
    public int imageHeight;
    public int splashAdTimeOut;

    private ViewGroup bannerContainer, templateContainer, splashContainer;

    public void setBannerActivity(Activity activity) {
    }

    public void setInsertActivity(Activity activity) {
    }

    public void setRewardVideoActivity(Activity activity) {
    }

    public void setSplashActivity(Activity activity) {
    }

    public void setBannerContainer(ViewGroup container) { bannerContainer = container; }

    public void setTemplateContainer(ViewGroup container) { templateContainer = container; }

    public void setSplashContainer(ViewGroup container) { splashContainer = container; }

    public ViewGroup getBannerContainer() { return bannerContainer; }

    public ViewGroup getTemplateContainer() { return templateContainer; }

    public ViewGroup getSplashContainer() { return splashContainer; }
}
