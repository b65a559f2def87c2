/*
 * Immutable description of one install-monitor prompt. It holds string details (session,
 * placement, ad type, package, app name) and int codes for scene, style, trigger type and dismiss
 * type, whose known values are the public constants. Values are gathered through the fluent
 * Builder and copied once into final fields by the private constructor. Setters take any value
 * without checking it against the constants. The fields are package-private, so code in the same
 * package can read them without the getters.
 */
package com.xiaomi.ad.mediation.adprompt;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 安装监测提醒信息
 */
public class MMAdPromptInfo {

    /**
     * Possible values of mDismissType, in the order given in its field comment: close button
     * inside the dialog, cancel button, or timeout.
     */
    public static final int DISMISS_TYPE_CLOSE = 1;
    public static final int DISMISS_TYPE_CANCEL = 2;
    public static final int DISMISS_TYPE_TIMEOUT = 3;

    /**
     * The only scene code defined here; it is also Builder's default scene.
     */
    public static final int SCENE_NOT_ACTIVATED = 1;

    /**
     * Possible values of mStyle. MMAdPromptConfig.Builder.setStylePosition also takes an int style
     * as its map key.
     */
    public static final int STYLE_A = 1;
    public static final int STYLE_B = 2;
    public static final int STYLE_C = 3;

    /**
     * Possible values of mTriggerType: 1 is a manual trigger and 2 is an automatic one.
     */
    public static final int TRIGGER_TYPE_MANUAL = 1;
    public static final int TRIGGER_TYPE_AUTO = 2;

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 本次展示的sid
     */
    final String mSessionId;
    /**
     * 投放场景ID
     */
    final String mPlacementId;
    /**
     * 投放广告类型
     */
    final String mAdType;
    /**
     * 本次探测到目标app的包名
     */
    final String mPackageName;
    /**
     * 应用名称
     */
    final String mAppName;

    /**
     * 投放场景，默认为：1
     */
    final int mScene;
    /**
     * 提醒样式，默认为：1
     */
    final int mStyle;
    /**
     * 提醒触发类型： 1:主动触发，2：自动触发
     */
    final int mTriggerType;
    /**
     * 关闭提醒动作： 1：关闭在弹框内部点击关闭案件 2：点击操作处的取消按钮 3: 由于提醒展示超时而主动触发的关闭
     */
    final int mDismissType;


    /**
     * Copies every builder field, so changes made to the Builder after build do not reach this
     * instance.
     */
    private MMAdPromptInfo(Builder builder) {
        this.mSessionId = builder.sessionId;
        this.mPlacementId = builder.placementId;
        this.mAdType = builder.adType;
        this.mPackageName = builder.packageName;
        this.mAppName = builder.appName;
        this.mScene = builder.scene;
        this.mStyle = builder.style;
        this.mTriggerType = builder.triggerType;
        this.mDismissType = builder.dismissType;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getScene() {
        return mScene;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getTriggerType() {
        return mTriggerType;
    }

    public int getDismissType() {
        return mDismissType;
    }

    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;

        private String sessionId;
        private String placementId;
        private String adType;
        private String packageName;
        private String appName;
        /**
         * Scene and style start at 1 (SCENE_NOT_ACTIVATED and STYLE_A), matching the defaults
         * named in the field comments.
         */
        private int scene = SCENE_NOT_ACTIVATED;
        private int style = STYLE_A;
        /**
         * triggerType and dismissType default to 0, which matches none of the defined constants,
         * until a setter is called.
         */
        private int triggerType;
        private int dismissType;

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder placementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder adType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Stored unchecked: an int outside the defined constants is kept as given.
         */
        public Builder scene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder triggerType(int triggerType) {
            this.triggerType = triggerType;
            return this;
        }

        public Builder dismissType(int dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public MMAdPromptInfo build() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 317,
                    new Class[0], MMAdPromptInfo.class);
            // A supported patch result is returned in place of a newly built instance.
            if (result.isSupported) {
                return (MMAdPromptInfo) result.result;
            }
            return new MMAdPromptInfo(this);
        }

    }

}
