/*
 * Forwards full-screen video events to a FullScreenVideoAdListener through the Function interface.
 * apply casts the input to a SparseArray, and o converts it to a ValueSet and switches on the
 * event code. 132101 is an error, 132102 and 132103 carry a Function at key 0 wrapped in n, and
 * 132104 has no payload. Unmatched codes are dropped, and null is returned.
 */
package com.bytedance.sdk.openadsdk.dq.o.o.o;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.i.o.o.n;
import com.xiaomi.ad.mediation.sdk.d;

import java.util.function.Function;

public class ru implements Function {

    private final TTAdNative.FullScreenVideoAdListener o;

    @Override
    public Object apply(Object v) {
        // noinspection unchecked
        return o((SparseArray<Object>) v);
    }

    public ru(TTAdNative.FullScreenVideoAdListener listener) {
        this.o = listener;
    }

    public Object o(SparseArray<Object> v) {
        // A missing listener short-circuits before any decoding.
        if (o == null) return null;

        ValueSet args = d.a(v).b();
        // key -99999987 carries the event code
        switch (args.intValue(-99999987)) {
            case 132101: {
                int code = args.intValue(0);
                String message = args.stringValue(1);
                o.onError(code, message);
                break;
            }
            case 132102: {
                Function result = args.objectValue(0, Function.class);
                // A new n is built for each event, so the load and cached callbacks receive
                // separate wrapper objects even when they carry the same Function.
                n ad = new n(result);
                o.onFullScreenVideoAdLoad(ad);
                break;
            }
            case 132103: {
                Function result = args.objectValue(0, Function.class);
                n ad = new n(result);
                o.onFullScreenVideoCached(ad);
                break;
            }
            case 132104: {
                // This variant of onFullScreenVideoCached takes no ad, so no key is read.
                o.onFullScreenVideoCached();
                break;
            }
        }
        return null;
    }
}
