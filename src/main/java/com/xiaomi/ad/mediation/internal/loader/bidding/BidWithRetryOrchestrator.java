/*
 * Runs bidding rounds for one ad position across its configured DSP entries and retries the
 * entries whose cache holds no positive-weight fill, then reports one outcome. start launches the
 * first round with the whole list. Each round's parallel task group ends in onRoundFinished,
 * whether it succeeds or fails. That method counts the round, checks the retry limit, reads the
 * shared cache to find the entries to retry, and schedules the next requestRound after a delay. A
 * caller-supplied cancel token is checked before each round, after each wait and before dispatch.
 * mDispatched lets only one callback fire.
 */
package com.xiaomi.ad.mediation.internal.loader.bidding;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.ExecutorHolder;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 竞价重试编排器
 * <p>
 * 负责在一个广告位加载流程中组织多轮 DSP 竞价：
 * 每轮并行请求当前 DSP 列表，结束后判断是否需要重试，
 * 若需要则收集无有效填充的 DSP 并按最小间隔调度下一轮，最多重试 maxRetryCount 次。
 */
public class BidWithRetryOrchestrator<T extends FilledAd> {

    private static final String TAG = "BidWithRetryOrchestrator";

    /**
     * Holds the application context, so no activity passed in is kept; the passed context must be
     * non-null.
     */
    private final Context mContext;
    /**
     * Retry candidates are always drawn from this full list, not from the previous round's list,
     * so an entry filled earlier but emptied later can be retried.
     */
    private final List<MediationConfig.AdDspInfo> mAdDspInfoList;
    private final AdCache<T> mCacheItem;
    private final String mAdType;
    private final String mTagId;
    private final String mTriggerId;
    private final AdInternalConfig mAdConfig;
    private final MediationConfig.AdPositionInfo mAdPositionInfo;

    /** 当前已完成的轮次数（下一个待执行的轮次编号 == mCompletedRounds） */
    private int mCompletedRounds = 0;
    /**
     * Set once, by the first finishAndDispatch that passes the cancel check; later calls then do
     * nothing.
     */
    private final AtomicBoolean mDispatched = new AtomicBoolean(false);
    /**
     * Stays null until start; a null token means the run is never treated as canceled.
     */
    private AtomicBoolean mCancelToken;
    private Callback mCallback;

    /**
     * At most one of these methods is called per orchestrator, and neither is called once the
     * token is canceled.
     */
    public interface Callback {
        void onComplete();
        void onAllFailed(MMAdError error);
    }

    public BidWithRetryOrchestrator(Context context,
                                    List<MediationConfig.AdDspInfo> adDspInfoList,
                                    AdCache<T> cacheItem,
                                    String adType,
                                    String tagId,
                                    String triggerId,
                                    AdInternalConfig adConfig,
                                    MediationConfig.AdPositionInfo adPositionInfo) {
        mContext = context.getApplicationContext();
        mAdDspInfoList = adDspInfoList;
        mCacheItem = cacheItem;
        mAdType = adType;
        mTagId = tagId;
        mTriggerId = triggerId;
        mAdConfig = adConfig;
        mAdPositionInfo = adPositionInfo;
    }

    /**
     * Stores the callback and token, then runs the first round on the calling thread;
     * mAdPositionInfo must be non-null here.
     */
    public void start(Callback callback, AtomicBoolean cancelToken) {
        mCallback = callback;
        mCancelToken = cancelToken;
        MLog.d(TAG, "start tagId=" + mTagId
                + " maxRetryCount=" + mAdPositionInfo.maxRetryCount
                + " retryMinInterval=" + mAdPositionInfo.retryMinInterval);
        requestRound(mAdDspInfoList);
    }

    /**
     * 发起一轮 DSP 请求，结束后由 onRoundFinished 决定是否重试。
     */
    private void requestRound(List<MediationConfig.AdDspInfo> dspList) {
        // A canceled run stops silently, with no callback.
        if (isCanceled()) {
            return;
        }
        // A null or empty list ends the run at once; the outcome still depends on what the cache
        // already holds.
        if (dspList == null || dspList.isEmpty()) {
            // 无 DSP 可请求，直接结束
            finishAndDispatch();
            return;
        }

        MLog.d(TAG, "round=" + mCompletedRounds + " dsp size=" + dspList.size());

        AdParallelLoadTaskGroup taskGroup = new AdParallelLoadTaskGroup(0, dspList.size());
        taskGroup.setBid(true);
        taskGroup.setAdCount(mAdConfig.adCount);
        taskGroup.setAdCacheItem(mCacheItem);
        // This group timeout comes from the ad position, while each task's own timeout comes from
        // its entry in buildTaskConfig.
        taskGroup.setTasktimeout(mAdPositionInfo.requesttimeout);

        for (MediationConfig.AdDspInfo adDspInfo : dspList) {
            // An entry blocked here gets no task, but it can still be picked for retry because
            // collectRetryDspList reads the full list and the cache.
            if (!TaskCreateInterceptor.isAllowCreateTask(adDspInfo.dspName)) {
                MLog.i(TAG, "dsp = " + adDspInfo.dspName + " not allowed create task to load ad");
                continue;
            }
            AdInternalConfig taskConfig = buildTaskConfig(adDspInfo);
            AdLoadTask<T> adTask = new AdLoadTask<>(adDspInfo.adInfoTag, mCacheItem, adDspInfo.priority, taskConfig);
            // Only tasks whose loader initializes join the group; the rest are dropped without a
            // log.
            if (adTask.initLoader(mContext, adDspInfo.dspName, mAdType)) {
                adTask.setBid(mAdPositionInfo.isBid);
                taskGroup.addTask(adTask);
            }
        }

        // An empty group still counts as a round, so a list that is fully blocked uses up rounds
        // until the limit is reached.
        if (taskGroup.isTaskEmpty()) {
            MLog.d(TAG, "round=" + mCompletedRounds + " task group is empty, skip");
            onRoundFinished();
            return;
        }

        // Success and failure take the same path, because the retry choice depends on cache
        // contents, not on the group result.
        taskGroup.execute(new AdBaseTask.AdTaskListener() {
            @Override
            public void onExecuteSuccess(AdBaseTask task) {
                MLog.d(TAG, "round=" + mCompletedRounds + " parallel success");
                onRoundFinished();
            }

            @Override
            public void onExecuteFail(AdBaseTask task, MMAdError error) {
                MLog.d(TAG, "round=" + mCompletedRounds + " parallel fail code=" + error.errorCode);
                onRoundFinished();
            }
        });
    }

    /**
     * Overrides per-entry fields on a new config built from mAdConfig: trigger and tag from this
     * orchestrator, position id, timeout and express flag from the entry, and dcid and extra
     * parameters from the ad position.
     */
    private AdInternalConfig buildTaskConfig(MediationConfig.AdDspInfo adDspInfo) {
        AdInternalConfig taskConfig = new AdInternalConfig(mAdConfig);
        taskConfig.triggerId = mTriggerId;
        taskConfig.tagId = mTagId;
        taskConfig.adPositionId = adDspInfo.adPositionId;
        taskConfig.timeout = adDspInfo.timeout;
        taskConfig.isExpress = adDspInfo.isExpress;
        taskConfig.dcid = mAdPositionInfo.dcid;
        taskConfig.extraParameters = mAdPositionInfo.extraParameters;
        return taskConfig;
    }

    /**
     * Total rounds are maxRetryCount + 1. For example, with maxRetryCount 2 the counts 1 and 2
     * lead to retries and 3 stops. A value of 0 or less allows a single round.
     */
    private void onRoundFinished() {
        mCompletedRounds++;
        // completedRounds = 已完成的轮次数（1=首轮已完成, 2=第1次重试已完成, ...）
        // 首轮完成后: completedRounds=1, 若 1 > maxRetryCount(1) == false → 执行首次重试
        // 第一次重试完成后: completedRounds=2, 若 2 > maxRetryCount(1) == true → 停止
        if (mCompletedRounds > mAdPositionInfo.maxRetryCount) {
            MLog.d(TAG, "retry limit reached, completedRounds=" + mCompletedRounds);
            finishAndDispatch();
            return;
        }

        // Fill is only checked after the limit test, so the cache is not inspected after the last
        // allowed round.
        List<MediationConfig.AdDspInfo> retryDspList = collectRetryDspList();
        if (retryDspList.isEmpty()) {
            MLog.d(TAG, "no dsp needs retry, completedRounds=" + mCompletedRounds);
            finishAndDispatch();
            return;
        }

        scheduleRetry(retryDspList);
    }

    /**
     * 以 retryMinInterval 作为等待间隔，调度下一轮。
     */
    private void scheduleRetry(List<MediationConfig.AdDspInfo> retryDspList) {
        // A negative interval is clamped, so -50 schedules the retry immediately.
        long delay = Math.max(0L, mAdPositionInfo.retryMinInterval);
        MLog.d(TAG, "schedule retry after " + delay + "ms dsp size=" + retryDspList.size());
        // Later rounds run on the shared scheduled executor's thread, not on the thread that
        // called start.
        ExecutorHolder.scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // A cancel during the wait drops the round and suppresses any callback.
                if (isCanceled()) {
                    return;
                }
                requestRound(retryDspList);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 收集需要重试的 DSP：该 adinfo 没有任何有效填充（权重 > 0）。
     */
    private List<MediationConfig.AdDspInfo> collectRetryDspList() {
        // Null entries and entries with an empty tag are never retried.
        List<MediationConfig.AdDspInfo> retryList = new ArrayList<>();
        for (MediationConfig.AdDspInfo adDspInfo : mAdDspInfoList) {
            if (adDspInfo == null || TextUtils.isEmpty(adDspInfo.adInfoTag)) {
                continue;
            }
            if (hasValidFill(adDspInfo.adInfoTag)) {
                continue;
            }
            retryList.add(adDspInfo);
        }
        return retryList;
    }

    /**
     * Checks by taking every ad for the tag out of the cache and putting them back. For example,
     * weights "0", "abc" and "1.5" give true at the third ad.
     */
    private boolean hasValidFill(String adinfoTag) {
        if (!mCacheItem.hasAds(adinfoTag)) {
            return false;
        }
        // Integer.MAX_VALUE asks for all ads stored under the tag.
        List<T> fillList = mCacheItem.takeAds(adinfoTag, Integer.MAX_VALUE);
        if (fillList == null || fillList.isEmpty()) {
            return false;
        }

        boolean hasValid = false;
        for (T fill : fillList) {
            if (fill != null && parseWeight(fill) > 0) {
                hasValid = true;
                break;
            }
        }

        // 取出的填充放回缓存
        mCacheItem.putAds(adinfoTag, fillList);
        return hasValid;
    }

    /**
     * An empty or unparsable weight counts as 0. "NaN" parses to NaN, which fails the > 0 test, so
     * it is invalid too.
     */
    private double parseWeight(T ad) {
        String weightStr = ad.getWeight();
        if (TextUtils.isEmpty(weightStr)) {
            return 0d;
        }
        try {
            return Double.parseDouble(weightStr);
        } catch (NumberFormatException e) {
            MLog.w(TAG, "parse weight failed: " + weightStr);
            return 0d;
        }
    }

    private boolean isCanceled() {
        return mCancelToken != null && mCancelToken.get();
    }

    /**
     * Cancellation is checked before the compare-and-set, so a canceled call never marks the run
     * as dispatched.
     */
    private void finishAndDispatch() {
        if (isCanceled()) {
            return;
        }
        if (!mDispatched.compareAndSet(false, true)) {
            return;
        }
        // The callback is cleared before use so its reference is released after the single
        // dispatch.
        Callback cb = mCallback;
        mCallback = null;
        if (cb == null) {
            return;
        }
        // The outcome depends on whether the cache holds any ad at all, with no weight check, so
        // fills with zero weight still lead to onComplete.
        if (mCacheItem.hasAnyAd()) {
            MLog.d(TAG, "dispatch onComplete");
            cb.onComplete();
        } else {
            MLog.d(TAG, "dispatch onAllFailed");
            cb.onAllFailed(new MMAdError(-100));
        }
    }
}
