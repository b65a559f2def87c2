package com.bytedance.sdk.openadsdk.e;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Exposes a nested map from string keys to byte arrays, a shared atomic counter, and a way to
 * submit Runnable commands.
 */
public interface o {
    HashMap<String, HashMap<String,byte[]>> o();
    AtomicInteger mh();

    void o(Runnable cmd);
}
