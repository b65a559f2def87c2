/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): the reward a watched video
 * grants.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
    MMAdReward() {
    }
}
