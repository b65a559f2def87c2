/* Test shim (see shared/notes/android-build.md): an empty GL in place of the JNI one, for libGDX under Robolectric. */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * GL declares no methods, so an empty class satisfies it.
 */
public class GLImpl implements GL {
}
