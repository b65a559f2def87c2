/*
 * Loads splash ads through the SplashAd SDK and reports the result to the mediation loader. load
 * runs the base-class load, checks the activity and container, then requests an ad for
 * config.adPositionId with a full-screen layout. setDspWeight parses the weights that arrive with
 * the response into the shared mDspWeights list. onAdLoaded reads that list on
 * ExecutorHolder.executor, wraps the SplashAd, settles its weight and eCPM, then notifies, tracks
 * and reports. onAdLoadFailed, also on that executor, reports an error with code -300.
 */
package com.xiaomi.ad.mediation.mimo;

import android.content.Context;

import com.miui.zeus.mimo.sdk.ADParams;
import com.miui.zeus.mimo.sdk.SplashAd;
import com.xiaomi.ad.common.util.ExecutorHolder;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.DspWeight;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadListener;
import com.xiaomi.ad.mediation.sdk.AdLoadReporter;
import com.xiaomi.ad.mediation.sdk.DspWeightParser;
import com.xiaomi.ad.mediation.sdk.EcpmCalculator;
import com.xiaomi.ad.mediation.sdk.SplashAdWrapper;
import com.xiaomi.ad.mediation.splashad.MMAdSplashLoaderAdapter;
import com.xiaomi.ad.mediation.splashad.MMSplashAd;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MimoAdSplashLoaderAdapter extends MMAdSplashLoaderAdapter {

    private static final String TAG = "MimoAdSplashLoaderAdapter";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * One SplashAd per adapter, created with the object; every load call goes through it, and it
     * is handed to each success wrapper.
     */
    private SplashAd mSplashAd = new SplashAd();

    public MimoAdSplashLoaderAdapter(Context context, String appId) {
        super(context, appId);
    }

    @Override
    public void load(AdInternalConfig config, AdLoadListener<MMSplashAd> loadListener) {
        // When the PatchProxy call reports isSupported, the method returns without running its own
        // body; the same guard opens the other methods here.
        if (PatchProxy.proxy(new Object[]{config, loadListener}, this, changeQuickRedirect, false, 1176, new Class[]{AdInternalConfig.class, AdLoadListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // The base-class load runs first, so it happens even when the check below ends the load.
        super.load(config, loadListener);
        MLog.d(TAG, "MimoAdSplashLoaderAdapter load 执行了");
        // On a failed check the method returns without requesting an ad and without notifying
        // anything itself.
        if (!checkActivityAndContainer(config)) {
            return;
        }
        ADParams params = new ADParams.Builder()
                .setUpId(config.adPositionId)
                .setLayoutFullScreen(true)
                .build();
        // The anonymous listener captures config, which the success task later passes to the
        // wrapper and the reporter.
        mSplashAd.loadAd(params, new MediationSplashAdLoadListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void setDspWeight(JSONArray jsonArray) {
                if (PatchProxy.proxy(new Object[]{jsonArray}, this, changeQuickRedirect, false, 1183, new Class[]{JSONArray.class}, Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(MimoAdSplashLoaderAdapter.TAG, "setDspWeight jsonArray: " + jsonArray);
                // The parsed entries go into the adapter's mDspWeights, which the success task
                // reads later; only entries present when that task runs affect the weights.
                DspWeightParser.parse(MimoAdSplashLoaderAdapter.this.mDspWeights, jsonArray);
            }

            // Left empty: success handling waits for onAdLoaded.
            @Override
            public void onAdRequestSuccess() {
            }

            @Override
            public void onAdLoaded() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1184, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Hands the work to ExecutorHolder.executor, so notification, tracking and
                // reporting run there rather than on the SDK callback's thread.
                ExecutorHolder.executor.execute(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1186, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        MLog.d(MimoAdSplashLoaderAdapter.TAG, "Ad loaded");
                        List arrayList = new ArrayList<>();
                        SplashAdWrapper mAdLoaderAdapterAdWrapper = new SplashAdWrapper(MimoAdSplashLoaderAdapter.this.mSplashAd, MimoAdSplashLoaderAdapter.this.mContext, config);
                        // Any entry whose dsp name contains "mimo" sets the wrapper weight and the
                        // adapter eCPM, truncated to long (12.7 becomes 12); with several such
                        // entries the last wins. Other entries are copied into the wrapper's list
                        // under "dsp-placementId", so dsp "x" with placement "p1" becomes "x-p1".
                        for (DspWeight dspWeight : MimoAdSplashLoaderAdapter.this.mDspWeights) {
                            if (dspWeight.getDsp().contains("mimo")) {
                                mAdLoaderAdapterAdWrapper.setWeight(dspWeight.getWeight());
                                MimoAdSplashLoaderAdapter.this.setEcpm((long) dspWeight.getWeight());
                            } else {
                                DspWeight dspWeight2 = new DspWeight(String.format("%s-%s", dspWeight.getDsp(), dspWeight.getPlacementId()), dspWeight.getWeight());
                                mAdLoaderAdapterAdWrapper.getDspWeightList().add(dspWeight2);
                            }
                        }
                        // An eCPM computed from the loaded ad's info takes priority. A positive
                        // value replaces the weight from the loop; zero or less keeps that server
                        // weight, or the wrapper's own value when no mimo entry matched.
                        double ecpm = EcpmCalculator.calculate(mAdLoaderAdapterAdWrapper.getAdInfo());

                        if (ecpm > 0) {
                            mAdLoaderAdapterAdWrapper.setWeight(ecpm);
                            MimoAdSplashLoaderAdapter.this.setEcpm((long) ecpm);
                            MLog.d(TAG, "mimo splash ecpm from client: " + ecpm);
                        } else {
                            MLog.d(TAG, "mimo splash ecpm fallback to server: " + mAdLoaderAdapterAdWrapper.getWeight());
                        }
                        // The list always holds exactly this one wrapper.
                        arrayList.add(mAdLoaderAdapterAdWrapper);
                        // Listeners hear of success before tracking and reporting run; tracking
                        // gets null error code and message.
                        MimoAdSplashLoaderAdapter.this.notifyLoadSuccess(arrayList);
                        MimoAdSplashLoaderAdapter.this.trackDspLoad(arrayList, null, null);
                        AdLoadReporter.report(mAdLoaderAdapterAdWrapper, mAdLoaderAdapterAdWrapper.getAdInfo(), config, MimoAdSplashLoaderAdapter.this.mAppId);
                    }
                });
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                if (PatchProxy.proxy(new Object[]{Integer.valueOf(errorCode), message}, this, changeQuickRedirect, false, 1185, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                ExecutorHolder.executor.execute(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1187, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        MLog.w(MimoAdSplashLoaderAdapter.TAG, "onError [" + errorCode + "] " + message);
                        // The SDK's integer code travels as the string field of an MMAdError whose
                        // own code is -300, and tracking gets a null ad list with the same code
                        // and message.
                        MimoAdSplashLoaderAdapter.this.notifyLoadError(new MMAdError(-300, String.valueOf(errorCode), message));
                        MimoAdSplashLoaderAdapter.this.trackDspLoad(null, String.valueOf(errorCode), message);
                    }
                });
            }
        });
    }

    @Override
    public String getDspName() {
        return "mimo";
    }
}
