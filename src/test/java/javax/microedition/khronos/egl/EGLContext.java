/*
 * Test shim (see shared/notes/android-build.md): Robolectric never loads javax.* into its sandbox,
 * so the real EGLContext would reach EGLImpl's JNI. Same API; getEGL() answers an EGL10 whose
 * calls succeed (one config found, booleans true, ints EGL_SUCCESS, objects null), so libGDX's
 * AndroidApplication can start under Robolectric. Its GL thread then waits for a surface.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * One proxy implementing EGL10, so any EGL10 call lands in the handler below.
     */
    private static final EGL EGL = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                // The fifth argument of eglChooseConfig is num_config; writing 1 reports one
                // matching config.
                if (method.getName().equals("eglChooseConfig") && args[4] != null) ((int[]) args[4])[0] = 1;
                Class<?> type = method.getReturnType();
                // Void and object returns get null; ints get 0x3000, EGL_SUCCESS.
                return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0x3000 : null;
            });

    public static EGL getEGL() {
        return EGL;
    }

    public abstract GL getGL();
}
