/*
 * Stand-in for the MiMo ad SDK (not served by any registry): XiaomiAds only declares a field of
 * this type.
 */
package com.miui.zeus.mimo.sdk;

public class BannerAd {
}
