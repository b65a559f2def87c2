/*
 * Loads one splash ad from the Tencent SDK for the mediation layer and forwards its lifecycle
 * events. load stores a SplashAD and its TencentSplashAd wrapper in fields that the anonymous
 * SplashADListener reads on each callback, so the wrapper must exist before fetchAdOnly starts the
 * request. A load result goes back through notifyLoadSuccess or notifyLoadError, each followed by
 * trackDspLoad. Show, click, tick and dismiss callbacks update the wrapper's playedTime and
 * clicked fields and fire its notify methods.
 */
package com.xiaomi.ad.mediation.tencent;

import android.content.Context;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.common.util.ThreadPool;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadListener;
import com.xiaomi.ad.mediation.sdk.TencentSplashAd;
import com.xiaomi.ad.mediation.splashad.MMAdSplashLoaderAdapter;
import com.xiaomi.ad.mediation.splashad.MMSplashAd;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class TencentAdSplashLoaderAdapter extends MMAdSplashLoaderAdapter {
    private static final String TAG = "TencentAdSplashLoaderAdapter";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Replaced on every load call and read by the listener for the ad's eCPM.
     */
    private SplashAD mSplashAD;
    /**
     * Every listener callback null-checks this field because the listener is created before the
     * field is assigned.
     */
    private TencentSplashAd mTencentSplashAd;

    public TencentAdSplashLoaderAdapter(Context context, String sdkAppId) {
        super(context, sdkAppId);
    }

    @Override
    public void load(AdInternalConfig config, AdLoadListener<MMSplashAd> listener) {
        // When PatchProxy reports the call as supported, the rest of the method is skipped; the
        // same guard opens every method below.
        if (PatchProxy.proxy(new Object[]{config, listener}, this, changeQuickRedirect, false, 1450, new Class[]{AdInternalConfig.class, AdLoadListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // Runs before the activity and container check and before mConfig is read to build the
        // SplashAD.
        super.load(config, listener);
        MLog.w(TAG, "tencent start load splash ad");

        // A failed check ends the load here, with no request sent and no callback fired from this
        // method.
        if (!checkActivityAndContainer(config)) return;

        mSplashAD = new SplashAD(mConfig.getSplashActivity(), config.adPositionId, new SplashADListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onADLoaded(long expireTimestamp) {
                if (PatchProxy.proxy(new Object[]{new Long(expireTimestamp)}, this, changeQuickRedirect, false, 1455, new Class[]{Long.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "onADLoaded 执行了");
                if (mTencentSplashAd == null) {
                    return;
                }
                // The SDK's eCPM becomes the weight of the single wrapped ad before success is
                // reported.
                mTencentSplashAd.setWeight(mSplashAD.getECPM());
                List<MMSplashAd> mmAds = new ArrayList<>();
                mmAds.add(mTencentSplashAd);
                notifyLoadSuccess(mmAds);
                trackDspLoad(mmAds, null, null);
            }

            @Override
            public void onNoAD(final AdError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1456, new Class[]{AdError.class}, Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "onNoAD 执行了");
                // The failure is reported from ThreadPool.executor rather than on the thread that
                // delivered onNoAD.
                ThreadPool.executor.execute(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1462, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // Every no-ad result maps to code -100, and the SDK's code travels only as
                        // a string: an SDK code of 12 becomes MMAdError(-100, "12", msg).
                        notifyLoadError(new MMAdError(-100,
                                String.valueOf(error.getErrorCode()), error.getErrorMsg()));
                        trackDspLoad(null, String.valueOf(error.getErrorCode()), error.getErrorMsg());
                    }
                });
            }

            @Override
            public void onADPresent() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1457, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "onADPresent 执行了");
                if (mTencentSplashAd != null) {
                    // Starting playedTime at 1000 means a dismiss with no tick in between still
                    // passes the 500 skip threshold, and any earlier click is cleared.
                    mTencentSplashAd.playedTime = 1000L;
                    mTencentSplashAd.clicked = false;
                    mTencentSplashAd.notifyAdShow();
                }
            }

            @Override
            public void onADClicked() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1458, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "onADClicked 执行了");
                if (mTencentSplashAd != null) {
                    mTencentSplashAd.clicked = true;
                    mTencentSplashAd.notifyAdClicked();
                }
            }

            @Override
            public void onADDismissed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1459, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "onADDismissed 执行了");
                if (mTencentSplashAd == null)
                    return;
                // With playedTime holding the last tick value, a last tick of 3000 and no click
                // gives skip then dismiss, while a click or a last tick of 400 gives dismiss
                // alone.
                if (mTencentSplashAd.playedTime > 500 && !mTencentSplashAd.clicked) {
                    mTencentSplashAd.notifyAdSkip();
                }
                mTencentSplashAd.notifyAdDismissed();
            }

            @Override
            public void onADTick(long play) {
                if (PatchProxy.proxy(new Object[]{new Long(play)}, this, changeQuickRedirect, false, 1460, new Class[]{Long.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                if (mTencentSplashAd != null) {
                    // Each tick overwrites playedTime, which onADDismissed later compares against
                    // 500.
                    mTencentSplashAd.playedTime = play;
                }
            }

            @Override
            public void onADExposure() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1461, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Exposure is only logged; showing is reported from onADPresent.
                MLog.d(TAG, "onADExposure 执行了");
            }
        }, config.splashAdTimeOut);

        // Built after the SplashAD and before fetchAdOnly, so callbacks from this fetch find the
        // wrapper set.
        mTencentSplashAd = new TencentSplashAd(mSplashAD, mContext, config);
        // Requests the ad without presenting it from this method.
        mSplashAD.fetchAdOnly();
    }

    @Override
    public String getDspName() {
        // Name under which this adapter's results are tracked.
        return "tencent";
    }
}
