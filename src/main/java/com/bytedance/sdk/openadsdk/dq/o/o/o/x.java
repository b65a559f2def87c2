/*
 * Adapts a RewardVideoAdListener to a Function, decoding a SparseArray payload into a ValueSet
 * through d and dispatching on the event code. 124101 reports an error. 124102 and 124103 wrap key
 * 0 through c.o into a u ad, for load and for cache respectively. 124104 signals caching without
 * an ad. Other codes are ignored, and every path returns null.
 */
package com.bytedance.sdk.openadsdk.dq.o.o.o;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.i.o.o.c;
import com.bytedance.sdk.openadsdk.i.o.o.u;
import com.xiaomi.ad.mediation.sdk.d;

import java.util.function.Function;

public class x implements Function {

    private final TTAdNative.RewardVideoAdListener o;

    @Override
    public Object apply(Object v) {
        // noinspection unchecked
        return o((SparseArray<Object>) v);
    }

    public x(TTAdNative.RewardVideoAdListener listener) {
        this.o = listener;
    }

    public Object o(SparseArray<Object> v) {
        if (o == null) return null;

        ValueSet args = d.a(v).b();
        // A null ValueSet ends the call with no callback, so the switch never reads from null.
        if (args == null) return null;
        
        // key -99999987 carries the event code
        switch (args.intValue(-99999987)) {
            case 124101: {
                int code = args.intValue(0);
                String message = args.stringValue(1);
                o.onError(code, message);
                break;
            }
            case 124102: {
                // Key 0 is read as a plain Object, so any stored type passes through to c.o.
                Object result = args.objectValue(0, Object.class);
                u ad = new u(c.o(result));
                o.onRewardVideoAdLoad(ad);
                break;
            }
            case 124103: {
                Object result = args.objectValue(0, Object.class);
                u ad = new u(c.o(result));
                o.onRewardVideoCached(ad);
                break;
            }
            case 124104: {
                // This overload takes no ad, so nothing is read from args.
                o.onRewardVideoCached();
                break;
            }
        }
        return null;
    }
}
