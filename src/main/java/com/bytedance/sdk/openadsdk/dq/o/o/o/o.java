/*
 * Routes draw-feed events from a SparseArray payload to a DrawFeedAdListener, so the class can be
 * handed around as a plain Function. The payload becomes a ValueSet through d. The event code at
 * key -99999987 picks the branch: 172101 reports an error and 172102 delivers TTDrawFeedAd
 * objects. Any other code leaves the listener uncalled. The return value is null in every case.
 */
package com.bytedance.sdk.openadsdk.dq.o.o.o;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.i.o.o.y;
import com.xiaomi.ad.mediation.sdk.d;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class o implements Function {

    private final TTAdNative.DrawFeedAdListener o;

    @Override
    public Object apply(Object v) {
        // noinspection unchecked
        return o((SparseArray<Object>) v);
    }

    public o(TTAdNative.DrawFeedAdListener listener) {
        this.o = listener;
    }

    public Object o(SparseArray<Object> v) {
        // Nothing is read or dispatched without a listener.
        if (o == null) return null;

        ValueSet args = d.a(v).b();
        // key -99999987 carries the event code
        switch (args.intValue(-99999987)) {
            case 172101: {
                int code = args.intValue(0);
                String message = args.stringValue(1);
                o.onError(code, message);
                break;
            }
            case 172102: {
                List results = args.objectValue(0, List.class);
                // For example, an absent key 0 yields an empty list, and onDrawFeedAdLoad gets
                // zero ads.
                if (results == null) {
                    results = new ArrayList(0);
                }
                List<TTDrawFeedAd> ads = new ArrayList<>();
                //noinspection unchecked
                for (Function result : (List<Function>) results) {
                    ads.add(new y(result));
                }
                o.onDrawFeedAdLoad(ads);
                break;
            }
        }
        return null;
    }
}
