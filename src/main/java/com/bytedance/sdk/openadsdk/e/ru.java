package com.bytedance.sdk.openadsdk.e;

/**
 * Two independent boolean flags, both false by default, each with its own getter and setter and no
 * link between them.
 */
public class ru {
    private boolean mh;
    private boolean o;

    public boolean o() {
        return o;
    }

    public void o(boolean o) {
        this.o = o;
    }

    public boolean mh() {
        return mh;
    }

    public void mh(boolean mh) {
        this.mh = mh;
    }

}
