/*
 * Single-method callback interface; implementers supply onSdkInit, which takes no arguments and
 * returns nothing.
 */
package com.jallerel.sdk;

public interface InitCallBack {
    void onSdkInit();

}
