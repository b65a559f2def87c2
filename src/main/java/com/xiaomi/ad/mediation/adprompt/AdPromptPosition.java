/*
 * Immutable dp margins for placing a prompt, with separate left and top values for portrait and
 * for landscape. An instance can only be made through Builder, because the constructor is private.
 * The builder's values are copied into final fields once, in build. If a setter is never called,
 * the left margins stay -1 and the top margins stay 0. build first offers the call to PatchProxy,
 * and a result that reports itself supported replaces normal construction.
 */
package com.xiaomi.ad.mediation.adprompt;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class AdPromptPosition {
    
    public final int portraitMarginLeftDp;
    public final int portraitMarginTopDp;
    public final int landscapeMarginLeftDp;
    public final int landscapeMarginTopDp;

    /**
     * Values are copied here, so a later setter call on the same Builder does not change a
     * position that is already built.
     */
    private AdPromptPosition(Builder builder) {
        this.portraitMarginLeftDp = builder.portraitMarginLeftDp;
        this.portraitMarginTopDp = builder.portraitMarginTopDp;
        this.landscapeMarginLeftDp = builder.landscapeMarginLeftDp;
        this.landscapeMarginTopDp = builder.landscapeMarginTopDp;
    }

    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Starts at -1 rather than 0, so an unset left margin can be told apart from an explicit
         * zero; the top margins have no such marker and default to 0.
         */
        private int portraitMarginLeftDp = -1;
        private int portraitMarginTopDp;
        private int landscapeMarginLeftDp = -1;
        private int landscapeMarginTopDp;

        public Builder setPortraitMarginLeftDp(int portraitMarginLeftDp) {
            this.portraitMarginLeftDp = portraitMarginLeftDp;
            return this;
        }

        public Builder setPortraitMarginTopDp(int portraitMarginTopDp) {
            this.portraitMarginTopDp = portraitMarginTopDp;
            return this;
        }

        public Builder setLandscapeMarginLeftDp(int landscapeMarginLeftDp) {
            this.landscapeMarginLeftDp = landscapeMarginLeftDp;
            return this;
        }

        public Builder setLandscapeMarginTopDp(int landscapeMarginTopDp) {
            this.landscapeMarginTopDp = landscapeMarginTopDp;
            return this;
        }

        public AdPromptPosition build() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 314,
                    new Class[0], AdPromptPosition.class);
            // A supported patch result is cast and returned as-is, and the constructor is skipped.
            if (result.isSupported) {
                return (AdPromptPosition) result.result;
            }
            return new AdPromptPosition(this);
        }

    }

}
