/*
 * Process-wide entry point for install prompts. It keeps a config set by the caller, passes the
 * main Activity to AdPromptActivityManager, and forwards status queries and prompt triggers to
 * AdPromptRequestManager. The many queryStatus and trigger overloads differ only in which optional
 * arguments they accept. Each one fills the missing adType, activity or stylePositions with null
 * and calls one five-argument trigger or one three-argument queryStatus. Every method except
 * setConfig and getConfig first offers the call to PatchProxy with its own constant and returns at
 * once when the proxy reports it supported.
 */
package com.xiaomi.ad.mediation.adprompt;

import android.app.Activity;

import com.xiaomi.ad.mediation.sdk.AdPromptActivityManager;
import com.xiaomi.ad.mediation.sdk.AdPromptRequestManager;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Map;

/**
 * 安装监测提醒管理器
 */
public class MMAdPromptManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holder idiom: INSTANCE is created when Holder is first initialized, on the first getInstance
     * call that is not patched. JVM class initialization makes that creation happen once, without
     * explicit locking.
     */
    public static class Holder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final MMAdPromptManager INSTANCE = new MMAdPromptManager();

        private Holder() {
        }
    }

    /**
     * Receives the result of queryStatus: whether the app is activated, plus an error code and
     * message.
     */
    public interface MMAdPromptStatusCallback {

        /**
         * 查询结果回调
         *
         * @param activated 应用正常激活
         * @param errorCode 错误码
         * @param errorMsg  错误信息
         */
        void onResult(boolean activated, int errorCode, String errorMsg);

    }

    public static MMAdPromptManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 318, new Class[0],
                MMAdPromptManager.class);
        if (result.isSupported) {
            return (MMAdPromptManager) result.result;
        }
        // Reached only when no patch handles the call, and then it always returns the same
        // instance.
        return Holder.INSTANCE;
    }

    /**
     * Private, so Holder.INSTANCE is the only instance this class creates.
     */
    private MMAdPromptManager() {

    }

    /**
     * Stored and returned as given; within this class only getConfig reads it, and no forwarding
     * method passes it on.
     */
    private MMAdPromptConfig mConfig;

    public void setConfig(MMAdPromptConfig config) {
        mConfig = config;
    }

    public MMAdPromptConfig getConfig() {
        return mConfig;
    }

    /**
     * 传入应用主Activity
     *
     * @param act 应用主Activity
     */
    public void attachActivity(Activity act) {
        // The proxy returns no value for a void method, so isSupported alone decides whether the
        // normal body is skipped.
        if (PatchProxy.proxy(new Object[]{act}, this, changeQuickRedirect, false, 319, new Class[]{Activity.class},
                void.class).isSupported) {
            return;
        }
        AdPromptActivityManager.getInstance().setActivity(act);
    }

    /**
     * 查询应用激活状态
     *
     * @param packageName 应用包名
     * @param callback    查询结果回调
     */
    public void queryStatus(String packageName, MMAdPromptStatusCallback callback) {
        if (PatchProxy.proxy(new Object[]{packageName, callback}, this, changeQuickRedirect, false, 320,
                new Class[]{String.class, MMAdPromptStatusCallback.class}, void.class).isSupported) {
            return;
        }
        // This overload has no ad type, so null is passed in its place.
        AdPromptRequestManager.getInstance().queryStatus(packageName, null, callback);
    }

    /**
     * 查询应用激活状态
     *
     * @param packageName 应用包名
     * @param callback    查询结果回调
     */
    public void queryStatus(String packageName, String adType, MMAdPromptStatusCallback callback) {
        if (PatchProxy.proxy(new Object[]{packageName, adType, callback}, this, changeQuickRedirect, false, 321,
                new Class[]{String.class, String.class, MMAdPromptStatusCallback.class}, void.class).isSupported) {
            return;
        }
        AdPromptRequestManager.getInstance().queryStatus(packageName, adType, callback);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, callback}, this, changeQuickRedirect, false, 322,
                new Class[]{String.class, MMAdPromptInteractionListener.class}, void.class).isSupported) {
            return;
        }
        // The underlying call takes its arguments in the order packageName, adType, activity,
        // callback, stylePositions. Here adType, activity and stylePositions are all null.
        AdPromptRequestManager.getInstance().trigger(packageName, null, null, callback, null);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, Activity activity, MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, activity, callback}, this, changeQuickRedirect, false, 323,
                new Class[]{String.class, Activity.class, MMAdPromptInteractionListener.class}, void.class).isSupported) {
            return;
        }
        // Supplies the activity; adType and stylePositions stay null.
        AdPromptRequestManager.getInstance().trigger(packageName, null, activity, callback, null);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, String adType, Activity activity, MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, adType, activity, callback}, this, changeQuickRedirect, false, 324,
                new Class[]{String.class, String.class, Activity.class, MMAdPromptInteractionListener.class},
                void.class).isSupported) {
            return;
        }
        // Supplies adType and activity; only stylePositions is null.
        AdPromptRequestManager.getInstance().trigger(packageName, adType, activity, callback, null);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, String adType, MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, adType, callback}, this, changeQuickRedirect, false, 325,
                new Class[]{String.class, String.class, MMAdPromptInteractionListener.class}, void.class).isSupported) {
            return;
        }
        // Supplies adType; activity and stylePositions are null.
        AdPromptRequestManager.getInstance().trigger(packageName, adType, null, callback, null);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, Map<Integer, AdPromptPosition> stylePositions, MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, stylePositions, callback}, this, changeQuickRedirect, false, 326,
                new Class[]{String.class, Map.class, MMAdPromptInteractionListener.class}, void.class).isSupported) {
            return;
        }
        // Per-call style positions are passed as the last argument, after the callback, which is
        // the reverse of the public parameter order.
        AdPromptRequestManager.getInstance().trigger(packageName, null, null, callback, stylePositions);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, Activity activity, Map<Integer, AdPromptPosition> stylePositions,
                        MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, activity, stylePositions, callback}, this, changeQuickRedirect,
                false, 327, new Class[]{String.class, Activity.class, Map.class, MMAdPromptInteractionListener.class},
                void.class).isSupported) {
            return;
        }
        // Supplies activity and style positions; adType is null.
        AdPromptRequestManager.getInstance().trigger(packageName, null, activity, callback, stylePositions);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, String adType, Map<Integer, AdPromptPosition> stylePositions,
                        MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, adType, stylePositions, callback}, this, changeQuickRedirect,
                false, 328, new Class[]{String.class, String.class, Map.class, MMAdPromptInteractionListener.class},
                void.class).isSupported) {
            return;
        }
        // Supplies adType and style positions; activity is null.
        AdPromptRequestManager.getInstance().trigger(packageName, adType, null, callback, stylePositions);
    }

    /**
     * 展示本次的安装检测固连提醒
     *
     * @param packageName 应用包名
     */
    public void trigger(String packageName, String adType, Activity activity, Map<Integer, AdPromptPosition> stylePositions,
                        MMAdPromptInteractionListener callback) {
        if (PatchProxy.proxy(new Object[]{packageName, adType, activity, stylePositions, callback}, this,
                changeQuickRedirect, false, 329,
                new Class[]{String.class, String.class, Activity.class, Map.class, MMAdPromptInteractionListener.class},
                void.class).isSupported) {
            return;
        }
        // The full overload passes every argument through unchanged, reordered only so that the
        // callback comes before stylePositions.
        AdPromptRequestManager.getInstance().trigger(packageName, adType, activity, callback, stylePositions);
    }

}
