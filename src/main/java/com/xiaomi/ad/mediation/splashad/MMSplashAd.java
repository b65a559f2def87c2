/*
 * Base type for a filled splash ad. It holds one optional interaction listener and turns display
 * events into calls on it plus tracking records. Show, click and dismiss go to the listener when
 * one is set and are always tracked as VIEW, CLICK and CLOSE. Errors only reach the listener and
 * skips are only tracked. Subclasses supply showAd.
 */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.loadandshow.AdLoadAndShowInteractionListener;
import com.xiaomi.ad.mediation.internal.track.DspLoadAction;
import com.xiaomi.ad.mediation.sdk.FilledAd;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Map;

public abstract class MMSplashAd extends FilledAd {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * May be null; each notify method checks it before calling.
     */
    protected SplashAdInteractionListener mAdInteractionListener;

    public interface SplashAdInteractionListener extends AdLoadAndShowInteractionListener {
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    public abstract void showAd(SplashAdInteractionListener splashAdInteractionListener);

    public MMSplashAd(Context context, AdInternalConfig adInternalConfig) {
        super(context, adInternalConfig);
    }

    /**
     * Replaces any earlier listener; passing null stops listener callbacks while tracking goes on.
     */
    public void setAdInteractionListener(SplashAdInteractionListener splashAdInteractionListener) {
        this.mAdInteractionListener = splashAdInteractionListener;
    }

    @Override
    public DspLoadAction.DspAd generateTrackAd() {
        DspLoadAction.DspAd dspAd;
        // An isSupported result short-circuits the method and returns the proxy's result cast to
        // DspAd.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1358, new Class[0], DspLoadAction.DspAd.class);
        if (result.isSupported) {
            return (DspLoadAction.DspAd) result.result;
        }
        dspAd = new DspLoadAction.DspAd();
        // Every splash ad built here is marked as selected in its tracking record.
        dspAd.isSelected = true;
        return dspAd;
    }

    public void notifyAdShow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1359, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SplashAdInteractionListener splashAdInteractionListener = this.mAdInteractionListener;
        if (splashAdInteractionListener != null) {
            splashAdInteractionListener.onAdShow();
        }
        // Tracking runs whether or not a listener is set.
        trackInteraction("VIEW");
    }

    public void notifyAdClicked() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1360, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SplashAdInteractionListener splashAdInteractionListener = this.mAdInteractionListener;
        if (splashAdInteractionListener != null) {
            splashAdInteractionListener.onAdClicked();
        }
        trackInteraction("CLICK");
    }

    public void notifyAdDismissed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1361, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SplashAdInteractionListener splashAdInteractionListener = this.mAdInteractionListener;
        if (splashAdInteractionListener != null) {
            splashAdInteractionListener.onAdDismissed();
        }
        trackInteraction("CLOSE");
    }

    /**
     * Errors are forwarded only; no interaction is tracked for them.
     */
    public void notifyAdError(MMAdError error) {
        if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1362, new Class[]{MMAdError.class}, Void.TYPE).isSupported) {
            return;
        }
        SplashAdInteractionListener splashAdInteractionListener = this.mAdInteractionListener;
        if (splashAdInteractionListener != null) {
            splashAdInteractionListener.onError(error);
        }
    }

    /**
     * A skip is tracked only; the listener is not called.
     */
    public void notifyAdSkip() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1363, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        trackInteraction("SKIP");
    }

    @Override
    public String getAdType() {
        return "AD_TYPE_SPLASH_NEW";
    }
}
