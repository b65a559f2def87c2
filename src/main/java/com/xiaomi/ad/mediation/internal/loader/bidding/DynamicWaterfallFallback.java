/*
 * Runs a serial ad-loading waterfall over one ad position's DSP entries and reports a single
 * result through a Callback. start sorts the entries by historical eCPM (descending) and breaks
 * ties by a fixed DSP tier. runNext then loads one entry at a time through an AdLoadTask that
 * writes into the shared AdCache, and each task's listener calls back into runNext or
 * handleTaskFinished to advance mCursor. The chain stops at the first filled ad whose weight
 * parses above zero, or when the list runs out. dispatchFinal then fires onFilled or onAllFailed
 * at most once, unless the cancel token is set.
 */
package com.xiaomi.ad.mediation.internal.loader.bidding;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.MediationConfig;
import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.TaskCreateInterceptor;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadTask;
import com.xiaomi.ad.mediation.sdk.FilledAd;
import com.xiaomi.ad.mediation.sdk.AdCache;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 说明：
 * - 入参是 mAdDspInfoList（未排序），本类按"历史 ecpm 降序优先、dsp 档位次选"两级排序。
 * - 串行链式：按排序依次请求，首条 ecpm > 0 的填充即 dispatch onFilled；ecpm 不大于 0 的填充先收集，链跑完后再分发。
 * - 全员无填充才 dispatch onAllFailed；单条失败不中断整链。
 *
 * @param <T> 填充广告类型
 */
public class DynamicWaterfallFallback<T extends FilledAd> {
    /**
     * Patch hook checked by the methods below: when PatchProxy reports the call as supported, the
     * method returns the proxy's result instead of running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String TAG = "DynamicWaterfallFallback";

    /**
     * 同 ecpm 时的次选顺序常量
     */
    private static final String DSP_BYTEDANCE = "bytedance";
    private static final String DSP_TENCENT = "tencent";

    /**
     * 瀑布降级结果回调
     *
     * @param <T> 填充广告类型
     */
    public interface Callback<T extends FilledAd> {
        /**
         * 分发 winner（列表末位）及所有已填充的广告。
         */
        void onFilled(T ad, List<T> allFilledAds);

        /**
         * 全员无填充
         */
        void onAllFailed(MMAdError err);
    }

    /**
     * Shared cache that each AdLoadTask receives and that handleTaskFinished reads back by
     * adInfoTag.
     */
    private final AdCache<T> mCacheItem;
    private final List<MediationConfig.AdDspInfo> mAdDspInfoList;
    private final String mAdType;
    private final String mTagId;
    private final String mTriggerId;
    private final AdInternalConfig mAdConfig;
    private final MediationConfig.AdPositionInfo mAdPositionInfo;
    private final Context mContext;

    /**
     * Flipped by compareAndSet in dispatchFinal, so at most one terminal callback is delivered
     * even if dispatchFinal is reached again.
     */
    private final AtomicBoolean mDispatched = new AtomicBoolean(false);

    private Callback<T> mCallback;
    private AtomicBoolean mCancelToken;

    /**
     * Index of the next entry in mSortedDspList; runNext increments it before any load starts, so
     * every path that re-enters runNext moves past the current entry.
     */
    private int mCursor = 0;
    /**
     * 按填充顺序收集的广告，列表末位就是 winner；onFilled 会把整个列表交给业务方
     */
    private final List<T> mAllFilledAds = new ArrayList<>();
    /**
     * 运行期保存排序结果，在 start 中赋值
     */
    private List<MediationConfig.AdDspInfo> mSortedDspList;

    public DynamicWaterfallFallback(Context context,
                                    List<MediationConfig.AdDspInfo> adDspInfoList,
                                    AdCache<T> cacheItem,
                                    String adType,
                                    String tagId,
                                    String triggerId,
                                    AdInternalConfig config,
                                    MediationConfig.AdPositionInfo adPositionInfo) {
        // The passed context must be non-null; only its application context is kept and handed to
        // each loader.
        mContext = context.getApplicationContext();
        mAdDspInfoList = adDspInfoList;
        mCacheItem = cacheItem;
        mAdType = adType;
        mTagId = tagId;
        mTriggerId = triggerId;
        mAdConfig = config;
        mAdPositionInfo = adPositionInfo;
    }

    /**
     * 启动串行链。
     *
     * @param cancelToken 客户端主动取消令牌；为 null 或未触发时按原完整链路跑。
     */
    public void start(Callback<T> callback, AtomicBoolean cancelToken) {
        if (PatchProxy.proxy(new Object[]{callback, cancelToken}, this, changeQuickRedirect, false, 759, new Class[]{Callback.class, AtomicBoolean.class}, Void.TYPE).isSupported) {
            return;
        }
        mCallback = callback;
        mCancelToken = cancelToken;
        // The order is rebuilt on each start from the history map as it stands at that moment.
        mSortedDspList = buildSortedDspList();
        MLog.d(TAG, "start fallback tagId=" + mTagId + " sorted dsp size=" + mSortedDspList.size());
        // Subsequent steps run from task listeners, so start may return before any callback fires.
        runNext();
    }

    // ---------------------------------------------------------------------
    // 排序：历史 ecpm 降序 → mimo → bytedance → tencent
    // ---------------------------------------------------------------------

    private List<MediationConfig.AdDspInfo> buildSortedDspList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 760, new Class[0], List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        // May be null; getHistoryEcpm treats a null map as eCPM 0 for every entry.
        final Map<String, Float> historyEcpmMap = mAdPositionInfo.historyEcpmMap;
        List<MediationConfig.AdDspInfo> result = new ArrayList<>();
        // mAdDspInfoList itself must be non-null; null entries are dropped so the comparator and
        // runNext never see them.
        for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
            if (adDspInfo != null) {
                result.add(adDspInfo);
            }
        }
        Collections.sort(result, new Comparator<MediationConfig.AdDspInfo>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public int compare(MediationConfig.AdDspInfo left, MediationConfig.AdDspInfo right) {
                PatchProxyResult compareResult = PatchProxy.proxy(new Object[]{left, right}, this, changeQuickRedirect, false, 773, new Class[]{MediationConfig.AdDspInfo.class, MediationConfig.AdDspInfo.class}, Integer.TYPE);
                if (compareResult.isSupported) {
                    return (Integer) compareResult.result;
                }
                double leftEcpm = getHistoryEcpm(left, historyEcpmMap);
                double rightEcpm = getHistoryEcpm(right, historyEcpmMap);
                // Right is compared to left to get descending order, e.g. tencent=8.0, mimo=5.0,
                // bytedance=5.0 and an unmapped DSP sort as tencent, mimo, bytedance, unmapped.
                int ecpmCompare = Double.compare(rightEcpm, leftEcpm);
                if (ecpmCompare != 0) {
                    return ecpmCompare;
                }
                // On equal eCPM the lower tier goes first; unknown names all get tier 3, and
                // Collections.sort is stable, so they keep their input order.
                return dspTier(left.dspName) - dspTier(right.dspName);
            }
        });
        return result;
    }

    private double getHistoryEcpm(MediationConfig.AdDspInfo adDspInfo, Map<String, Float> map) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{adDspInfo, map}, this, changeQuickRedirect, false, 761, new Class[]{MediationConfig.AdDspInfo.class, Map.class}, Double.TYPE);
        if (proxyResult.isSupported) {
            return (Double) proxyResult.result;
        }
        // An empty or missing name counts as eCPM 0, putting the entry behind any entry with a
        // positive history value.
        if (adDspInfo == null || TextUtils.isEmpty(adDspInfo.dspName)) {
            return 0.0d;
        }
        Float v = map != null ? map.get(adDspInfo.dspName) : null;
        return v == null ? 0.0d : v.floatValue();
    }

    private int dspTier(String dspName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{dspName}, this, changeQuickRedirect, false, 762, new Class[]{String.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Tier order mimo 0, bytedance 1, tencent 2, anything else 3; only the tie-break uses it.
        if (TextUtils.equals(dspName, "mimo")) {
            return 0;
        }
        if (TextUtils.equals(dspName, DSP_BYTEDANCE)) {
            return 1;
        }
        if (TextUtils.equals(dspName, DSP_TENCENT)) {
            return 2;
        }
        return 3;
    }

    // ---------------------------------------------------------------------
    // 串行链
    // ---------------------------------------------------------------------

    /**
     * 取消令牌已触发：跳过剩余链位、不再回调任何终点。
     */
    private boolean isCanceled() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 763, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // A null token means the chain can never be cancelled.
        return mCancelToken != null && mCancelToken.get();
    }

    private void runNext() {
        // Once cancelled, the chain stops silently: no further loads and no callback.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 764, new Class[0], Void.TYPE).isSupported || isCanceled()) {
            return;
        }
        // Reached when every entry is used up; with no filled ads, including an empty list, this
        // ends in onAllFailed.
        if (mCursor >= mSortedDspList.size()) {
            dispatchFinal();
            return;
        }
        final MediationConfig.AdDspInfo dspInfo = mSortedDspList.get(mCursor);
        mCursor++;

        // A blocked DSP is skipped synchronously. Skips and loader-init failures recurse, so
        // recursion depth grows by one per consecutive skipped entry.
        if (!TaskCreateInterceptor.isAllowCreateTask(dspInfo.dspName)) {
            MLog.i(TAG, "dsp = " + dspInfo.dspName + " not allowed create task to load ad");
            runNext();
            return;
        }

        AdInternalConfig config = buildTaskConfig(dspInfo);
        final AdLoadTask<T> task = new AdLoadTask<>(dspInfo.adInfoTag, mCacheItem, dspInfo.priority, config);
        // If the loader cannot be created for this DSP and ad type, no request is made and the
        // chain moves on.
        if (!task.initLoader(mContext, dspInfo.dspName, mAdType)) {
            MLog.d(TAG, "init loader failed dsp=" + dspInfo.dspName);
            runNext();
            return;
        }
        // Marks the task as a bid request before execute.
        task.setBid(true);

        MLog.d(TAG, "waterfall request dsp=" + dspInfo.dspName + " adInfoTag=" + dspInfo.adInfoTag);
        task.execute(new AdBaseTask.AdTaskListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onExecuteSuccess(AdBaseTask task1) {
                if (PatchProxy.proxy(new Object[]{task1}, this, changeQuickRedirect, false, 775, new Class[]{AdBaseTask.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Success alone does not count as a fill; handleTaskFinished checks the cache
                // under this entry's tag.
                handleTaskFinished(dspInfo.adInfoTag);
            }

            @Override
            public void onExecuteFail(AdBaseTask task1, MMAdError error) {
                if (PatchProxy.proxy(new Object[]{task1, error}, this, changeQuickRedirect, false, 776, new Class[]{AdBaseTask.class, MMAdError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Any single failure just advances to the next entry; only the end of the list
                // produces onAllFailed.
                MLog.d(DynamicWaterfallFallback.TAG, "waterfall fail dsp=" + dspInfo.dspName + " code=" + error.errorCode);
                runNext();
            }
        });
    }

    private void handleTaskFinished(String adInfoTag) {
        if (PatchProxy.proxy(new Object[]{adInfoTag}, this, changeQuickRedirect, false, 765, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A task can succeed without caching anything under its tag; that counts as no fill.
        if (!mCacheItem.hasAds(adInfoTag)) {
            MLog.d(TAG, "waterfall task success but no ad adInfoTag=" + adInfoTag);
            runNext();
            return;
        }
        List<T> ads = mCacheItem.getAds(adInfoTag, Integer.MAX_VALUE);
        if (ads == null || ads.isEmpty()) {
            runNext();
            return;
        }
        T ad = ads.get(0);
        // The fetched list is stored back under the same tag before the first ad is examined.
        mCacheItem.putAds(adInfoTag, ads);
        // Only the first cached ad of this entry joins mAllFilledAds.
        if (ad == null) {
            runNext();
            return;
        }
        // 不管 ecpm 高低都追加
        mAllFilledAds.add(ad);
        // ecpm > 0 时立即分发，否则继续请求下一条
        double ecpm = parseWeight(ad);
        MLog.d(TAG, "waterfall filled adInfoTag=" + adInfoTag + " ecpm=" + ecpm);
        // Example: A fills with weight "0" and B fills with "1.2": A is kept, B triggers dispatch,
        // and onFilled gets winner B with list [A, B].
        if (ecpm > 0) {
            dispatchFinal();
            return;
        }
        runNext();
    }

    /**
     * adPositionId、timeout、isExpress 取自 AdDspInfo，
     * 其它字段继承外层 config。
     */
    private AdInternalConfig buildTaskConfig(MediationConfig.AdDspInfo adDspInfo) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{adDspInfo}, this, changeQuickRedirect, false, 766, new Class[]{MediationConfig.AdDspInfo.class}, AdInternalConfig.class);
        if (proxyResult.isSupported) {
            return (AdInternalConfig) proxyResult.result;
        }
        // Starts from a copy of the outer config, then overrides the per-request and per-DSP
        // fields below.
        AdInternalConfig c = new AdInternalConfig(mAdConfig);
        c.triggerId = mTriggerId;
        c.tagId = mTagId;
        c.adPositionId = adDspInfo.adPositionId;
        c.timeout = adDspInfo.timeout;
        c.isExpress = adDspInfo.isExpress;
        c.dcid = mAdPositionInfo.dcid;
        // dcid and extraParameters come from the position info, not the DSP entry.
        c.extraParameters = mAdPositionInfo.extraParameters;
        return c;
    }

    private double parseWeight(T ad) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 767, new Class[]{FilledAd.class}, Double.TYPE);
        if (proxyResult.isSupported) {
            return (Double) proxyResult.result;
        }
        String weight = ad.getWeight();
        // An empty, null or non-numeric weight counts as 0, which keeps the chain going in
        // handleTaskFinished.
        if (TextUtils.isEmpty(weight)) {
            return 0;
        }
        try {
            return Double.parseDouble(weight);
        } catch (NumberFormatException e) {
            MLog.w(TAG, "parse weight failed: " + weight);
            return 0;
        }
    }

    private void dispatchFinal() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 768, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The cancel check comes before compareAndSet, so a cancelled run leaves mDispatched unset
        // and delivers nothing.
        if (isCanceled()) {
            return;
        }
        if (!mDispatched.compareAndSet(false, true)) {
            return;
        }
        Callback<T> cb = mCallback;
        // The callback is cleared once taken, so a second start without a new callback would find
        // nothing to call.
        mCallback = null;
        if (cb == null) {
            return;
        }
        if (mAllFilledAds.isEmpty()) {
            MLog.d(TAG, "waterfall all dsp fail");
            // Error code -100 signals that no entry filled.
            cb.onAllFailed(new MMAdError(-100));
            return;
        }
        // The last added ad wins. It is the positive-weight ad that stopped the chain, or, if the
        // list ran out, the most recent zero-weight fill.
        T winner = mAllFilledAds.get(mAllFilledAds.size() - 1);
        MLog.d(TAG, "waterfall dispatch onFilled winnerDsp=" + winner.getDspName() + " allFilledSize=" + mAllFilledAds.size());
        // The caller receives a new list, so later changes to mAllFilledAds do not reach it.
        cb.onFilled(winner, new ArrayList<>(mAllFilledAds));
    }
}
