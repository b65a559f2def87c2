/*
 * Adapts a NativeExpressAdListener to a Function callback: apply casts its argument to a
 * SparseArray, and o turns it into a ValueSet through d, reads the event code and calls the
 * listener. Code 153101 reports an error from keys 0 and 1. Code 153102 turns the list at key 0
 * into TTNativeExpressAd objects. Other codes are ignored, and every path returns null.
 */
package com.bytedance.sdk.openadsdk.dq.o.o.o;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.i.o.o.ap;
import com.bytedance.sdk.openadsdk.i.o.o.c;
import com.xiaomi.ad.mediation.sdk.d;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class bl implements Function {

    private final TTAdNative.NativeExpressAdListener o;

    @Override
    public Object apply(Object v) {
        // noinspection unchecked
        return o((SparseArray<Object>) v);
    }

    public bl(TTAdNative.NativeExpressAdListener listener) {
        this.o = listener;
    }

    public Object o(SparseArray<Object> v) {
        // With no listener there is nowhere to deliver the event, so the payload is not parsed at
        // all.
        if (o == null) return null;

        ValueSet args = d.a(v).b();
        // key -99999987 carries the event code
        switch (args.intValue(-99999987)) {
            case 153101: {
                int code = args.intValue(0);
                String message = args.stringValue(1);
                o.onError(code, message);
                break;
            }
            case 153102: {
                List results = args.objectValue(0, List.class);
                // A missing list becomes empty, so the listener still gets onNativeExpressAdLoad,
                // with zero ads, instead of no call.
                if (results == null) {
                    results = new ArrayList(0);
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (Object result : results) {
                    // Each raw element goes through c.o before reaching ap's constructor, and ads
                    // keeps the input order.
                    ads.add(new ap(c.o(result)));
                }
                o.onNativeExpressAdLoad(ads);
                break;
            }
        }
        return null;
    }
}
