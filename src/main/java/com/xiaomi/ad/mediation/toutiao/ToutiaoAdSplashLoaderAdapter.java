/*
 * Loads one splash ad from the bytedance open ad SDK for the mediation layer. The constructor
 * creates a TTAdNative and a main-looper Handler; load builds an AdSlot and calls loadSplashAd
 * through that handler with a CSJSplashAdListener. A loaded ad is kept in mTtSplashAd, wrapped in
 * a ToutiaoSplashAd weighted by its parsed eCPM and reported through notifyLoadSuccess. Load and
 * render failures are reported from ThreadPool.executor with the SDK's own error code. Each
 * reported success or failure is also passed to trackDspLoad.
 */
package com.xiaomi.ad.mediation.toutiao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.xiaomi.ad.common.util.AndroidUtils;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.common.util.ThreadPool;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadListener;
import com.xiaomi.ad.mediation.sdk.AdSlotHelper;
import com.xiaomi.ad.mediation.sdk.ToutiaoSplashAd;
import com.xiaomi.ad.mediation.splashad.MMAdSplashLoaderAdapter;
import com.xiaomi.ad.mediation.splashad.MMSplashAd;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoAdSplashLoaderAdapter extends MMAdSplashLoaderAdapter {
    private static final String TAG = "ToutiaoAdSplashLoaderAdapter";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set from each load-success callback, including to null when the SDK hands back no ad.
     */
    private CSJSplashAd mTtSplashAd;
    /**
     * Bound to the main looper so load can hand the SDK request to the main thread.
     */
    private Handler mMainHandler;
    private TTAdNative mTTAdNative;

    public ToutiaoAdSplashLoaderAdapter(Context context, String sdkAppId) {
        super(context, sdkAppId);
        // Created once per adapter and reused by every load call.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void load(AdInternalConfig config, AdLoadListener<MMSplashAd> listener) {
        // When PatchProxy reports the call as supported, the rest of the method is skipped; the
        // same guard opens the callbacks below.
        if (PatchProxy.proxy(new Object[]{config, listener}, this, changeQuickRedirect, false, 1694, new Class[]{AdInternalConfig.class, AdLoadListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // Runs before the activity and container check, ahead of building the AdSlot.
        super.load(config, listener);
        Log.d(TAG, "ToutiaoAdSplashAdapter load 执行了");

        // A failed check ends the load here, with no AdSlot built and no request sent.
        if (!checkActivityAndContainer(config)) return;

        // The AdSlot is built on the calling thread and captured as final for the runnable below.
        final AdSlot adSlot = AdSlotHelper.createAdSlot(mContext, config, "AD_TYPE_SPLASH_NEW");
        // The SDK request goes through AndroidUtils.runOnMainThread with the main-looper handler.
        AndroidUtils.runOnMainThread(mMainHandler, new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1703, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // config.splashAdTimeOut is passed to loadSplashAd as the request timeout.
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {
                        if (PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 1704, new Class[]{CSJSplashAd.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Stored before the null check, so an empty result leaves the field null.
                        mTtSplashAd = ad;
                        MLog.d(TAG, "onSplashAdLoad");

                        if (ad == null) {
                            MLog.w(TAG, "onSplashAdLoad empty ad");
                            // An empty ad is reported as code -100, and the tracking record
                            // carries the same code and a fixed message.
                            notifyLoadError(new MMAdError(-100));

                            trackDspLoad(null, String.valueOf(-100), "SplashAdLoad empty ad");
                            return;
                        }

                        List<MMSplashAd> mmAds = new ArrayList<>();
                        // The eCPM is parsed from the ad's media extra info and cast to long,
                        // dropping any fractional part, then kept in the inherited mEcpm.
                        mEcpm = (long) AdSlotHelper.parseEcpm(ad.getMediaExtraInfo());
                        ToutiaoSplashAd splashAd = new ToutiaoSplashAd(mTtSplashAd, mContext, config);
                        // The parsed eCPM becomes the weight of the single wrapped ad.
                        splashAd.setWeight(mEcpm);
                        mmAds.add(splashAd);

                        notifyLoadSuccess(mmAds);
                        trackDspLoad(mmAds, null, null);
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashLoadFail(final CSJAdError error) {
                        if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1705, new Class[]{CSJAdError.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The failure is reported from ThreadPool.executor rather than on the
                        // SDK's callback thread.
                        ThreadPool.executor.execute(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1707, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                MLog.e(TAG, "onError " + error.getCode() + " " + error.getMsg());
                                // Unlike a null ad, which maps to -100, the SDK's error code is
                                // passed through unchanged, with an empty string as the second
                                // MMAdError argument.
                                notifyLoadError(new MMAdError(error.getCode(), "", error.getMsg()));
                                trackDspLoad(null, String.valueOf(error.getCode()), error.getMsg());
                            }
                        });
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, final CSJAdError error) {
                        if (PatchProxy.proxy(new Object[]{ad, error}, this, changeQuickRedirect, false, 1706, new Class[]{CSJSplashAd.class, CSJAdError.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // A render failure is reported the same way as a load failure: on
                        // ThreadPool.executor, with the SDK's own code and message.
                        ThreadPool.executor.execute(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1708, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                MLog.e(TAG, "onError " + error.getCode() + " " + error.getMsg());
                                notifyLoadError(new MMAdError(error.getCode(), "", error.getMsg()));
                                trackDspLoad(null, String.valueOf(error.getCode()), error.getMsg());
                            }
                        });
                    }
                }, config.splashAdTimeOut);
            }
        });
    }

    @Override
    public String getDspName() {
        // Name under which this adapter's results are tracked.
        return "bytedance";
    }
}
