/*
 * Configuration for install prompts: a flag that enables the activation prompt, and a map from an
 * int style key to an AdPromptPosition. It is built through Builder, where setStylePosition adds
 * one entry per call and build hands the builder's map to the new config. The map is shared by
 * reference and not copied. A setStylePosition call made on the same Builder after build therefore
 * also shows up in a config that was already built.
 */
package com.xiaomi.ad.mediation.adprompt;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

public class MMAdPromptConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    private boolean mEnableActivatePrompt;

    private Map<Integer, AdPromptPosition> mStylePositions;

    private MMAdPromptConfig(Builder builder) {
        this.mEnableActivatePrompt = builder.enableActivatePrompt;
        // Takes the builder's map itself, so the config and the builder keep referring to one
        // HashMap.
        this.mStylePositions = builder.stylePositions;
    }

    public boolean isEnableActivatePrompt() {
        return mEnableActivatePrompt;
    }

    public Map<Integer, AdPromptPosition> getStylePositions() {
        return mStylePositions;
    }

    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private boolean enableActivatePrompt;
        private Map<Integer, AdPromptPosition> stylePositions;


        public Builder setEnableActivatePrompt(boolean enableActivatePrompt) {
            this.enableActivatePrompt = enableActivatePrompt;
            return this;
        }

        public Builder setStylePosition(int style, AdPromptPosition position) {
            // The int style is boxed so it can travel in the Object array given to PatchProxy,
            // along with its declared parameter types.
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(style), position}, this,
                    changeQuickRedirect, false, 315, new Class[]{int.class, AdPromptPosition.class}, Builder.class);
            if (result.isSupported) {
                return (Builder) result.result;
            }
            // The map is created lazily, so a config built without any setStylePosition call
            // returns null from getStylePositions, not an empty map.
            if(stylePositions == null) {
                stylePositions = new HashMap<>();
            }
            // A style that is set twice keeps only its last position. A null position is stored as
            // a value, which HashMap permits.
            stylePositions.put(style, position);
            return this;
        }

        public MMAdPromptConfig build() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 316,
                    new Class[0], MMAdPromptConfig.class);
            if (result.isSupported) {
                return (MMAdPromptConfig) result.result;
            }
            return new MMAdPromptConfig(this);
        }
    }

}
