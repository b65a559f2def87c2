/*
 * Runs one ad load for a placement in two stages. It first collects bidding results, either
 * through a parallel load group or through BidWithRetryOrchestrator. Then it weights each ad's
 * ecpm by a per-dsp split ratio and picks a bidding winner. Next it builds a queue that mixes the
 * winner's layer with the other dsp layers, ranked by historical ecpm. After an optional delay it
 * requests those layers one at a time until a new ad beats the winner or the winner's own layer is
 * reached. All filled ads are recorded by identity, and exactly one callback reports the final
 * winner or a failure.
 */
package com.xiaomi.ad.mediation.internal.loader.bidding;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.ExecutorUtils;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.MediationConfig;
import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;
import com.xiaomi.ad.mediation.internal.loader.AdInternalConfig;
import com.xiaomi.ad.mediation.internal.loader.TaskCreateInterceptor;
import com.xiaomi.ad.mediation.internal.loader.load.AdLoadTask;
import com.xiaomi.ad.mediation.internal.loader.load.AdParallelLoadTaskGroup;
import com.xiaomi.ad.mediation.sdk.AdCache;
import com.xiaomi.ad.mediation.sdk.FilledAd;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance serves one load: once mDispatched is set and mCallback cleared, calling start
 * again cannot report a second result.
 */
public class BidWithUpsellOrchestrator<T extends FilledAd> {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = BidWithUpsellOrchestrator.class.getSimpleName();
    /**
     * These names, with the literal "mimo", set the tier order used to break ties between equal
     * weighted ecpm values.
     */
    private static final String DSP_BYTEDANCE = "bytedance";
    private static final String DSP_TENCENT = "tencent";

    /**
     * Only one of the two methods is called per run, and neither is called if the cancel token is
     * set before dispatch.
     */
    public interface Callback<T extends FilledAd> {
        /**
         * 熔断完成时回调：选出权重胜者
         *
         * @param winner        权重胜者广告
         * @param allRequested  本次请求中填充的所有广告（含 winner）
         */
        void onComplete(T winner, List<T> allRequested);

        /**
         * 竞价/upsell 全部无广告填充
         */
        void onAllFailed(MMAdError error);
    }

    private final Context mContext;
    private final List<MediationConfig.AdDspInfo> mAdDspInfoList;
    private final AdCache<T> mCacheItem;
    private final String mAdType;
    private final String mTagId;
    private final String mTriggerId;
    private final AdInternalConfig mAdConfig;
    private final boolean mWithRetry;

    /**
     * Flipped once by dispatchComplete with compareAndSet, so racing completion paths produce a
     * single callback.
     */
    private final AtomicBoolean mDispatched = new AtomicBoolean(false);

    // 竞价结果元数据
    private double mBidWinWeightedEcpm = 0.0;
    /**
     * When bidding yields no ad with a positive weight, these stay null and the weighted ecpm
     * stays 0.0. Any upsell ad with a positive weighted score then passes shouldStopAtNewLayer.
     */
    private T mBidWinnerAd = null;
    private String mBidWinAdInfoFlag = null;
    private String mBidWinDspName = null;

    // 收集所有填充广告（竞价 phase + upsell phase 累计）
    private final Map<T, Boolean> mAllRequestedAds = new IdentityHashMap<>();
    /**
     * Holds the same ads as the identity map, in first-seen order, because IdentityHashMap
     * iteration order is not defined; dispatchComplete hands out a copy of this list.
     */
    private final List<T> mAllRequestedAdsOrdered = new ArrayList<>();

    /**
     * Set just before each dispatchComplete call; a null value there turns the result into
     * onAllFailed.
     */
    private T mFinalWinnerAd = null;

    // ---------- 外部回调 ----------
    private Callback<T> mCallback;
    /**
     * Read by isCanceled at each stage boundary; a null token counts as not canceled.
     */
    private AtomicBoolean mCancelToken;

    public BidWithUpsellOrchestrator(Context context,
                                     List<MediationConfig.AdDspInfo> adDspInfoList,
                                     AdCache<T> cache,
                                     String adType,
                                     String tagId,
                                     String triggerId,
                                     AdInternalConfig adConfig,
                                     MediationConfig.AdPositionInfo adPositionInfo,
                                     boolean withRetry) {
        // Storing the application context avoids keeping a caller's Activity alive for the
        // duration of the asynchronous load.
        this.mContext = context.getApplicationContext();
        this.mAdDspInfoList = adDspInfoList;
        this.mCacheItem = cache;
        this.mAdType = adType;
        this.mTagId = tagId;
        this.mTriggerId = triggerId;
        this.mAdConfig = adConfig;
        this.mAdPositionInfo = adPositionInfo;
        this.mWithRetry = withRetry;
    }

    /**
     * 启动熔断流程：竞价 phase → 熔断 → upsell phase → 选出 winner
     */
    public void start(Callback<T> callback, AtomicBoolean cancelToken) {
        // When the PatchProxy call reports isSupported, its result stands in for the whole method
        // body; every method and listener in this class opens with the same check.
        if (PatchProxy.proxy(new Object[]{callback, cancelToken}, this, changeQuickRedirect, false, 722, new Class[]{Callback.class, AtomicBoolean.class}, Void.TYPE).isSupported) {
            return;
        }
        this.mCallback = callback;
        this.mCancelToken = cancelToken;

        MLog.d(TAG, "start tagId=" + mTagId + " withRetry=" + mWithRetry + " upPriceMinInterval=" + mAdPositionInfo.upPriceMinInterval);

        // Both branches end in onBiddingPhaseDone, so the upsell stage runs whether bidding used
        // retries or a single parallel round.
        if (mWithRetry) {
            // 启用 retry → 走 retryPhase 替代 biddingPhase
            doRetryPhase();
        } else {
            doBiddingPhase();
        }
    }

    // ========================================================================
    // 阶段 0：启用 retry（withRetry=true）
    // ========================================================================

    private void doRetryPhase() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 723, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A cancel seen here stops the run before any request, and no callback is delivered.
        if (isCanceled()) {
            return;
        }

        // A retry orchestrator is built from the same list, cache and position info, so its fills
        // land in mCacheItem, where collectBiddingAdsAndFindWinner reads them.
        new BidWithRetryOrchestrator<T>(mContext, mAdDspInfoList, mCacheItem, mAdType,
                mTagId, mTriggerId, mAdConfig, mAdPositionInfo)
                .start(new BidWithRetryOrchestrator.Callback() {

                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onComplete() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 750, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // retry 完成 → 进入熔断，随后走 upsell phase
                        BidWithUpsellOrchestrator.this.onBiddingPhaseDone();
                    }

                    @Override
                    public void onAllFailed(MMAdError error) {
                        if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 751, new Class[]{MMAdError.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // retry 全部失败 → 仍进入熔断和 upsell phase
                        MLog.d(TAG, "retry phase all failed, continue to upsell");
                        // A failed retry round is not final: the upsell layers may still fill, so
                        // control goes to the same completion step as a successful round.
                        BidWithUpsellOrchestrator.this.onBiddingPhaseDone();
                    }
                }, mCancelToken);
    }

    // ========================================================================
    // 阶段 1：竞价 phase（无 retry 时启动）
    // ========================================================================

    private void doBiddingPhase() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 724, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        MLog.d(TAG, "start bidding phase");
        // The group is sized for every configured dsp, even though the loop below may add fewer
        // tasks.
        AdParallelLoadTaskGroup taskGroup = new AdParallelLoadTaskGroup(0, mAdDspInfoList.size());
        taskGroup.setBid(true);
        taskGroup.setAdCount(mAdConfig.adCount);
        taskGroup.setAdCacheItem(mCacheItem);
        taskGroup.setTasktimeout(mAdPositionInfo.requesttimeout);

        for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
            // Dsps rejected by the interceptor, or whose loader fails to initialise, are skipped
            // silently; they can still reappear later as upsell layers.
            if (!TaskCreateInterceptor.isAllowCreateTask(adDspInfo.dspName)) {
                MLog.i(TAG, "dsp=" + adDspInfo.dspName + " not allowed");
                continue;
            }
            AdInternalConfig adConfig = buildTaskConfig(adDspInfo);
            AdLoadTask<T> task = new AdLoadTask<>(adDspInfo.adInfoTag, mCacheItem,
                    adDspInfo.priority, adConfig);
            if (task.initLoader(mContext, adDspInfo.dspName, mAdType)) {
                task.setBid(mAdPositionInfo.isBid);
                taskGroup.addTask(task);
            }
        }

        // With no runnable task the group is never executed, so the next stage must be entered
        // directly or the run would stall.
        if (taskGroup.isTaskEmpty()) {
            MLog.d(TAG, "bidding phase task group empty");
            onBiddingPhaseDone();
            return;
        }

        // Success and failure both lead to the same next step, because the result is read from the
        // cache rather than from the task.
        taskGroup.execute(new AdBaseTask.AdTaskListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onExecuteSuccess(AdBaseTask task) {
                if (PatchProxy.proxy(new Object[]{task}, this, changeQuickRedirect, false, 752, new Class[]{AdBaseTask.class}, Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "bidding phase done (success)");
                onBiddingPhaseDone();
            }

            @Override
            public void onExecuteFail(AdBaseTask task, MMAdError error) {
                if (PatchProxy.proxy(new Object[]{task, error}, this, changeQuickRedirect, false, 753, new Class[]{AdBaseTask.class, MMAdError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // error.errorCode is read here, so this path assumes a non-null error.
                MLog.d(TAG, "bidding phase done (fail) code=" + error.errorCode);
                // 竞价失败 → 同样进入熔断和 upsell phase
                onBiddingPhaseDone();
            }
        });
    }

    // ========================================================================
    // 熔断：选 winner + 构建混排队列 + 延时启动 upsell phase
    // ========================================================================

    private void onBiddingPhaseDone() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 725, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // 1) 收集 cache 中所有竞价结果广告，算权重选 winner
        T winner = collectBiddingAdsAndFindWinner();
        // The winner's adInfoTag, dsp name and weighted ecpm become the bar that every upsell
        // layer must beat. For example, a raw ecpm of 100 with split ratio 0.9 sets
        // mBidWinWeightedEcpm to 90.0.
        if (winner != null) {
            mBidWinnerAd = winner;
            mBidWinAdInfoFlag = getAdInfoFlagForAd(winner);
            mBidWinDspName = winner.getDspName();
            double rawEcpm = parseWeight(winner);
            float ratio = getSplitRatio(winner.getDspName());
            mBidWinWeightedEcpm = rawEcpm * ratio;
            MLog.d(TAG, "bidding winner dsp=" + winner.getDspName()
                    + " rawEcpm=" + rawEcpm + " weightedEcpm=" + mBidWinWeightedEcpm);
        } else {
            MLog.d(TAG, "bidding phase no winner");
        }

        // 2) 构建混排队列（竞价结果层 + 其余各层 mixed-sort）
        List<UpsellEntry> fullUpsellList = buildMixedSortedList();
        // The queue is sorted by score from high to low, so upsell layers whose history beats the
        // winner come before the winner's own layer.
        MLog.d(TAG, "mixed sorted list size=" + fullUpsellList.size());
        for (UpsellEntry entry : fullUpsellList) {
            MLog.d(TAG, "  dsp=" + entry.dspInfo.dspName + " score=" + entry.score + " isBidResult=" + entry.isBidResult);
        }

        // 3) 延时 upPriceMinInterval 毫秒后启动 upsell phase
        final List<UpsellEntry> upsellList = fullUpsellList;
        // A negative interval is clamped to 0, so the upsell starts at once on the current thread.
        // A positive one moves the upsell onto the shared scheduled executor.
        long delay = Math.max(0, mAdPositionInfo.upPriceMinInterval);
        if (delay > 0) {
            ExecutorUtils.scheduledExecutor.schedule(new Runnable() {

                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 754, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // The cancel flag is checked again after the delay, because the caller may
                    // cancel while the task is waiting.
                    if (!isCanceled()) {
                        doUpsellPhase(upsellList, 0);
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        } else {
            // With no delay the first layer is requested on the thread that finished bidding.
            doUpsellPhase(upsellList, 0);
        }
    }

    // ========================================================================
    // 阶段 2：upsell phase（逐层请求新广告）
    // ========================================================================

    /**
     * 递归逐层请求新广告。
     *
     * @param upsellList 混排队列
     * @param index      当前层索引
     */
    private void doUpsellPhase(final List<UpsellEntry> upsellList, final int index) {
        if (PatchProxy.proxy(new Object[]{upsellList, Integer.valueOf(index)}, this, changeQuickRedirect, false, 726, new Class[]{List.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A cancel stops the recursion without a callback, even midway through the layers.
        if (isCanceled()) {
            return;
        }

        // The end is reached only when no bid-result entry exists, for example with no winner or
        // an unresolved adInfoTag. The bidding winner then stands, and if it is null,
        // dispatchComplete reports onAllFailed.
        if (index >= upsellList.size()) {
            MLog.d(TAG, "upsell exhausted all layers");
            mFinalWinnerAd = mBidWinnerAd;
            dispatchComplete();
            return;
        }

        final UpsellEntry entry = upsellList.get(index);
        MLog.d(TAG, "upsell layer index=" + index + " dsp=" + entry.dspInfo.dspName
                + " isBidResult=" + entry.isBidResult);

        // Layers after this one have a lower or equal score than the winner's weighted ecpm, so
        // they are never requested and the bidding winner is final.
        if (entry.isBidResult) {
            MLog.d(TAG, "upsell hit bidding result layer, use cache");
            mFinalWinnerAd = mBidWinnerAd;
            dispatchComplete();
            return;
        }

        // A layer that cannot run is skipped by recursing to the next index synchronously, so the
        // walk still ends at the bid-result entry or at the end of the list.
        if (!TaskCreateInterceptor.isAllowCreateTask(entry.dspInfo.dspName)) {
            doUpsellPhase(upsellList, index + 1);
            return;
        }

        AdInternalConfig adConfig = buildTaskConfig(entry.dspInfo);
        AdLoadTask<T> upsellTask = new AdLoadTask<>(entry.dspInfo.adInfoTag, mCacheItem,
                entry.dspInfo.priority, adConfig);
        if (!upsellTask.initLoader(mContext, entry.dspInfo.dspName, mAdType)) {
            doUpsellPhase(upsellList, index + 1);
            return;
        }
        upsellTask.setBid(mAdPositionInfo.isBid);

        upsellTask.execute(new AdBaseTask.AdTaskListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onExecuteSuccess(AdBaseTask task) {
                if (PatchProxy.proxy(new Object[]{task}, this, changeQuickRedirect, false, 755, new Class[]{AdBaseTask.class}, Void.TYPE).isSupported) {
                    return;
                }
                String newAdInfoTag = entry.dspInfo.adInfoTag;
                // The upsell task fills the shared cache, so the fresh ad is found as the first
                // one under this tag that has not been recorded yet.
                T newAd = pickNewAdFromCache(newAdInfoTag);
                if (newAd != null) {
                    recordRequestedAd(newAd);
                    double rawEcpm = parseWeight(newAd);
                    float ratio = getSplitRatio(entry.dspInfo.dspName);
                    double newWeight = rawEcpm * ratio;
                    MLog.d(TAG, "upsell layer filled dsp=" + entry.dspInfo.dspName
                            + " rawEcpm=" + rawEcpm + " ratio=" + ratio + " weightedEcpm=" + newWeight
                            + " bidWinWeightedEcpm=" + mBidWinWeightedEcpm);
                    // An ad whose weight is missing, unparseable or not positive is recorded but
                    // can never win. For example, against a bar of 90.0, a new ad with raw 95 and
                    // ratio 1.0 scores 95.0 and wins, while raw 80 moves on to the next layer.
                    if (rawEcpm > 0 && shouldStopAtNewLayer(entry.dspInfo.dspName, newWeight)) {
                        // 新层加权 ecpm 胜过竞价中标，采纳
                        MLog.d(TAG, "upsell stop: new layer wins");
                        mFinalWinnerAd = newAd;
                        dispatchComplete();
                        return;
                    }
                }
                // Reached when no new ad was found or the new ad lost, so the next layer is tried.
                doUpsellPhase(upsellList, index + 1);
            }

            @Override
            public void onExecuteFail(AdBaseTask task, MMAdError error) {
                if (PatchProxy.proxy(new Object[]{task, error}, this, changeQuickRedirect, false, 756, new Class[]{AdBaseTask.class, MMAdError.class}, Void.TYPE).isSupported) {
                    return;
                }
                MLog.d(TAG, "upsell layer fail dsp=" + entry.dspInfo.dspName);
                doUpsellPhase(upsellList, index + 1);
            }
        });
    }

    /**
     * Builds the upsell queue. It holds at most one bid-result entry, scored by the winner's
     * weighted ecpm, plus one entry per remaining non-null dsp, scored by its historyEcpmMap
     * value, or 0 when absent. For example, with history bytedance=120 and tencent=80 and a winner
     * at 90, the order is bytedance, bid result, tencent.
     */
    private List<UpsellEntry> buildMixedSortedList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 727, new Class[0], List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        Map<String, Float> weightMap = mAdPositionInfo.historyEcpmMap;
        List<UpsellEntry> entries = new ArrayList<>();

        // Only the first dsp info whose adInfoTag matches the winner's becomes the bid-result
        // entry.
        if (mBidWinAdInfoFlag != null) {
            for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
                if (adDspInfo != null
                        && TextUtils.equals(adDspInfo.adInfoTag, mBidWinAdInfoFlag)) {
                    entries.add(new UpsellEntry(adDspInfo, mBidWinWeightedEcpm, true));
                    break;
                }
            }
        }

        for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
            if (adDspInfo == null) {
                continue;
            }
            // The winner's tag is excluded from the ordinary layers, so the winner's placement is
            // not requested again as an upsell layer.
            if (mBidWinAdInfoFlag != null
                    && TextUtils.equals(adDspInfo.adInfoTag, mBidWinAdInfoFlag)) {
                continue;
            }
            Float historyWeight = (weightMap == null) ? null : weightMap.get(adDspInfo.dspName);
            // History scores are raw, not multiplied by the split ratio, while the bid-result
            // score is already weighted; the log below reflects this by printing ratio 1.0 for
            // non-bid entries.
            float score = (historyWeight != null) ? historyWeight : 0;
            entries.add(new UpsellEntry(adDspInfo, score, false));
        }

        // Sorts by score, highest first. At equal scores the bid-result entry goes first, so an
        // upsell layer cannot outrank it on a tie. Remaining ties go by dsp tier, and List.sort is
        // stable, so entries that are fully equal keep their configured order.
        entries.sort(new Comparator<UpsellEntry>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public int compare(UpsellEntry a, UpsellEntry b) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{a, b}, this, changeQuickRedirect, false, 757, new Class[]{UpsellEntry.class, UpsellEntry.class}, Integer.TYPE);
                if (proxyResult.isSupported) {
                    return (Integer) proxyResult.result;
                }
                int scoreCmp = Double.compare(b.score, a.score);
                if (scoreCmp != 0) {
                    return scoreCmp;
                }
                // score 相同：竞价结果层优先
                if (a.isBidResult && !b.isBidResult) {
                    return -1;
                }
                if (!a.isBidResult && b.isBidResult) {
                    return 1;
                }
                // A negative value, from a lower tier number, places a before b, so mimo precedes
                // bytedance, which precedes tencent.
                return dspTierCompare(a.dspInfo.dspName, b.dspInfo.dspName);
            }
        });

        StringBuilder sb = new StringBuilder("upsell mixed-sorted list -> ");
        for (int i = 0; i < entries.size(); i++) {
            UpsellEntry e = entries.get(i);
            // Used only for logging: the shown ratio is the one already applied to the bid-result
            // score.
            float r = e.isBidResult ? getSplitRatio(e.dspInfo.dspName) : 1.0f;
            sb.append("[").append(i).append("]dsp=").append(e.dspInfo.dspName)
                    .append(" score=").append(e.score)
                    .append(" isBidResult=").append(e.isBidResult)
                    .append(" ratio=").append(r)
                    .append(" | ");
        }
        MLog.d(TAG, sb.toString());
        return entries;
    }

    // ========================================================================
    // 辅助：dsp 层级比较（mimo > bytedance > tencent）
    // ========================================================================

    private int dspTierCompare(String dspA, String dspB) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{dspA, dspB}, this, changeQuickRedirect, false, 728, new Class[]{String.class, String.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Tiers run from 0 to 3, so the difference stays between -3 and 3 and cannot overflow.
        return dspTier(dspA) - dspTier(dspB);
    }

    /**
     * 判断新层是否应该采纳：
     * - newScore > bidWinWeightedEcpm：广告主出价更高 → 采纳
     * - newScore == bidWinWeightedEcpm：平台优先级（mimo > bytedance > tencent）
     * - 否则继续往下请求
     */
    private boolean shouldStopAtNewLayer(String newDspName, double newScore) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{newDspName, Double.valueOf(newScore)}, this, changeQuickRedirect, false, 729, new Class[]{String.class, Double.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // A strictly higher weighted score always wins.
        if (newScore > mBidWinWeightedEcpm) {
            return true;
        }
        // Double.compare is used for equality so that exactly equal values fall through to the tie
        // rules below.
        if (Double.compare(newScore, mBidWinWeightedEcpm) != 0) {
            return false;
        }
        // On a tie with no bidding winner, the bar is 0.0, and the new ad is accepted.
        if (mBidWinDspName == null) {
            return true;
        }
        // On a tie the same dsp gives no reason to switch, so the bidding winner is kept.
        if (TextUtils.equals(newDspName, mBidWinDspName)) {
            return false;
        }
        // On a tie between different dsps, the new ad wins only with a strictly lower tier number.
        // Two unknown dsps both have tier 3, so the new one loses.
        return dspTier(newDspName) < dspTier(mBidWinDspName);
    }

    /** dsp 层级：mimo=0, bytedance=1, tencent=2, 其他=3（低于 tencent） */
    private int dspTier(String dspName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{dspName}, this, changeQuickRedirect, false, 730, new Class[]{String.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Any name not listed, including null, falls into tier 3.
        if (TextUtils.equals(dspName, "mimo")) return 0;
        if (TextUtils.equals(dspName, DSP_BYTEDANCE)) return 1;
        if (TextUtils.equals(dspName, DSP_TENCENT)) return 2;
        return 3;
    }

    // ========================================================================
    // 辅助：收集竞价阶段所有广告并选出权重胜者
    // 使用 parseWeight 乘以 split ratio 做权重计算
    // ========================================================================

    private T collectBiddingAdsAndFindWinner() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 731, new Class[0], FilledAd.class);
        if (proxyResult.isSupported) {
            return (T) proxyResult.result;
        }
        // maxScore only matters once a winner exists, because the first valid candidate is picked
        // through the winner == null branch.
        T winner = null;
        double maxScore = -1;

        for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
            if (adDspInfo == null) {
                continue;
            }
            if (!mCacheItem.hasAds(adDspInfo.adInfoTag)) {
                continue;
            }
            // All ads are taken under each tag, then put back after scoring, so the bidding ads
            // remain in the cache for the caller and for later lookups.
            List<T> ads = mCacheItem.takeAds(adDspInfo.adInfoTag, Integer.MAX_VALUE);
            if (ads == null || ads.isEmpty()) {
                continue;
            }

            for (T ad : ads) {
                if (ad == null) {
                    continue;
                }
                // Every non-null bidding ad is recorded, even those skipped below for a missing
                // ecpm, so allRequested can include ads that could never win.
                recordRequestedAd(ad);

                // 原始 ecpm 乘以 split ratio
                double rawEcpm = parseWeight(ad);
                // A weight of 0, whether empty, unparseable or actually zero, disqualifies the ad
                // from winning.
                if (rawEcpm <= 0) {
                    MLog.d(TAG, "bidding candidate skip (no valid ecpm) dsp=" + adDspInfo.dspName + " rawEcpm=" + rawEcpm);
                    continue;
                }
                float ratio = getSplitRatio(adDspInfo.dspName);
                double score = rawEcpm * ratio;
                MLog.d(TAG, "bidding candidate dsp=" + adDspInfo.dspName + " rawEcpm=" + rawEcpm + " ratio=" + ratio + " weightedEcpm=" + score);

                // When weighted scores are equal, a strictly lower tier number replaces the
                // current winner; otherwise the earlier ad in list and tag order stays.
                boolean pick = false;
                if (winner == null) {
                    pick = true;
                } else if (score > maxScore) {
                    pick = true;
                } else if (Double.compare(score, maxScore) == 0) {
                    // 加权 ecpm 相同时，dsp 层级高的优先
                    pick = dspTier(ad.getDspName()) < dspTier(winner.getDspName());
                }

                if (pick) {
                    winner = ad;
                    maxScore = score;
                }
            }
            // The taken list is put back even when every ad in it was skipped.
            mCacheItem.putAds(adDspInfo.adInfoTag, ads);
        }
        return winner;
    }

    /**
     * 记录本次请求的广告（IdentityHashMap 保证同一对象只记一次），
     * 供 dispatchComplete 回调 allRequested 使用
     */
    private void recordRequestedAd(T ad) {
        if (PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 732, new Class[]{FilledAd.class}, Void.TYPE).isSupported) {
            return;
        }
        if (ad == null) {
            return;
        }
        // put returns null only the first time a given object is seen by identity, so the ordered
        // list gets each ad once, even if equals treats two different ads as the same.
        if (mAllRequestedAds.put(ad, Boolean.TRUE) == null) {
            mAllRequestedAdsOrdered.add(ad);
        }
    }

    /**
     * 从 cache 中取出本次 upsell 新填充的一条广告（未被标记为已记录过的）
     */
    private T pickNewAdFromCache(String adInfoTag) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{adInfoTag}, this, changeQuickRedirect, false, 733, new Class[]{String.class}, FilledAd.class);
        if (proxyResult.isSupported) {
            return (T) proxyResult.result;
        }
        // Returns null when the tag has no ads, or when every ad under it has already been
        // recorded, meaning the upsell produced nothing new.
        if (!mCacheItem.hasAds(adInfoTag)) {
            return null;
        }
        List<T> ads = mCacheItem.takeAds(adInfoTag, Integer.MAX_VALUE);
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        T newAd = null;
        for (T ad : ads) {
            if (ad == null) {
                continue;
            }
            if (!mAllRequestedAds.containsKey(ad)) {
                newAd = ad;
                break;
            }
        }
        // The list is restored after scanning, so the new ad stays in the cache; the caller only
        // records it.
        mCacheItem.putAds(adInfoTag, ads);
        return newAd;
    }

    /**
     * Finds the adInfoTag whose cached list contains the ad, among dsp infos with the ad's dsp
     * name. The list is put back before the check. The first match wins, and null means no tag was
     * found, which leaves the queue without a bid-result entry.
     */
    private String getAdInfoFlagForAd(T ad) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 734, new Class[]{FilledAd.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
            if (adDspInfo == null) {
                continue;
            }
            if (TextUtils.equals(adDspInfo.dspName, ad.getDspName()) && mCacheItem.hasAds(adDspInfo.adInfoTag)) {
                List<T> ads = mCacheItem.takeAds(adDspInfo.adInfoTag, Integer.MAX_VALUE);
                mCacheItem.putAds(adDspInfo.adInfoTag, ads);
                if (ads != null && ads.contains(ad)) {
                    return adDspInfo.adInfoTag;
                }
            }
        }
        return null;
    }

    // ========================================================================
    // 辅助：权重解析 / 配置构建 / 取消检查
    // ========================================================================

    /** 获取 dsp 平台的 split ratio（默认 1.0，加权 ecpm = ecpm * ratio） */
    private float getSplitRatio(String dspName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{dspName}, this, changeQuickRedirect, false, 735, new Class[]{String.class}, Float.TYPE);
        if (proxyResult.isSupported) {
            return (Float) proxyResult.result;
        }
        // Without a ratio map, for an empty name, or for a dsp with no entry, the ratio is 1.0, so
        // the weighted ecpm equals the raw one.
        if (mAdPositionInfo.splitRatioMap == null || TextUtils.isEmpty(dspName)) {
            return 1.0f;
        }
        Float ratio = mAdPositionInfo.splitRatioMap.get(dspName);
        return (ratio != null) ? ratio : 1.0f;
    }

    private double parseWeight(T ad) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ad}, this, changeQuickRedirect, false, 736, new Class[]{FilledAd.class}, Double.TYPE);
        if (proxyResult.isSupported) {
            return (Double) proxyResult.result;
        }
        // Empty and malformed weights both map to 0, which every caller treats as no valid ecpm.
        String adWeight = ad.getWeight();
        if (TextUtils.isEmpty(adWeight)) {
            return 0;
        }
        try {
            return Double.parseDouble(adWeight);
        } catch (NumberFormatException e) {
            MLog.w(TAG, "parse weight failed: " + adWeight);
            return 0;
        }
    }

    // 运行时位置配置（upPriceMinInterval 等）
    private final MediationConfig.AdPositionInfo mAdPositionInfo;

    private AdInternalConfig buildTaskConfig(MediationConfig.AdDspInfo adDspInfo) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{adDspInfo}, this, changeQuickRedirect, false, 737, new Class[]{MediationConfig.AdDspInfo.class}, AdInternalConfig.class);
        if (proxyResult.isSupported) {
            return (AdInternalConfig) proxyResult.result;
        }
        AdInternalConfig config = mAdConfig;
        // Each task gets its own copy of the shared config, so the per-dsp values set below do not
        // leak into mAdConfig or into other tasks.
        AdInternalConfig result = new AdInternalConfig(config);
        result.triggerId = mTriggerId;
        result.tagId = mTagId;
        result.adPositionId = adDspInfo.adPositionId;
        result.timeout = adDspInfo.timeout;
        result.isExpress = adDspInfo.isExpress;
        result.dcid = mAdPositionInfo.dcid;
        result.extraParameters = mAdPositionInfo.extraParameters;
        return result;
    }

    private boolean isCanceled() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 738, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // Reads the caller's shared flag on every check, so cancellation set from another thread
        // is seen at the next stage boundary.
        return mCancelToken != null && mCancelToken.get();
    }

    private void dispatchComplete() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 739, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A run canceled at the last moment delivers no callback, and mDispatched stays unset.
        if (isCanceled()) {
            return;
        }
        if (!mDispatched.compareAndSet(false, true)) {
            return;
        }
        // The callback reference is cleared before it is invoked, so this object no longer holds
        // it after the one dispatch.
        Callback<T> callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        if (mFinalWinnerAd != null) {
            // 有 winner 时回调本次记录的所有广告
            MLog.d(TAG, "dispatch onComplete winnerDsp=" + mFinalWinnerAd.getDspName()
                    + " requestedSize=" + mAllRequestedAdsOrdered.size());
            // The caller receives a copy of the recorded list, which already includes the winner,
            // so later changes here do not affect it.
            callback.onComplete(mFinalWinnerAd, new ArrayList<>(mAllRequestedAdsOrdered));
        } else {
            MLog.d(TAG, "dispatch onAllFailed: no winner");
            // Reached when neither bidding nor upsell produced an ad with a positive weight that
            // won.
            callback.onAllFailed(new MMAdError(-100));
        }
    }

    // ========================================================================
    // 内部类：混排条目
    // ========================================================================

    public static class UpsellEntry {
        /**
         * dspInfo names the layer to request; score is the sort key, and isBidResult marks the
         * layer already served by the bidding winner.
         */
        final MediationConfig.AdDspInfo dspInfo;
        final double score;
        final boolean isBidResult;

        UpsellEntry(MediationConfig.AdDspInfo dspInfo, double score, boolean isBidResult) {
            this.dspInfo = dspInfo;
            this.score = score;
            this.isBidResult = isBidResult;
        }
    }
}
