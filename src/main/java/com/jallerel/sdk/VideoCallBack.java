/*
 * Single-method callback that signals a video has finished.
 */
package com.jallerel.sdk;

public interface VideoCallBack {
    void onVideoFinished();
}
