/*
 * Fixes AdLoaderAdapter's result type to MMSplashAd so splash adapters share one loading contract.
 */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;

import com.xiaomi.ad.mediation.sdk.AdLoaderAdapter;

public abstract class MMAdSplashLoaderAdapter extends AdLoaderAdapter<MMSplashAd> {
    public MMAdSplashLoaderAdapter(Context context, String appId) {
        super(context, appId);
    }
}
