/* Stand-in for the Xiaomi game center SDK: the signed-in account a successful login hands back (nothing reads it). */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
