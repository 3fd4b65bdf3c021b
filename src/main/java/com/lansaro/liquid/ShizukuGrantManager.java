/*
 * Wraps Shizuku calls for the rest of the app: a readiness test, a permission request that ends in
 * a callback, and a shell process started through Shizuku. The first two catch every Throwable, so
 * an absent Shizuku service does not crash their callers.
 */
package com.lansaro.liquid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.liquid.ui.PermissionGrantTask;
import app.liquid.ui.PermissionCallback;
import app.liquid.ui.PermissionResultListener;

import rikka.shizuku.Shizuku;

public class ShizukuGrantManager {

    /**
     * pingBinder is checked first, so the permission query runs only when the binder answers. Any
     * Throwable, including a missing Shizuku class, becomes false.
     */
    public static boolean isShizukuReady() {
        try {
            return Shizuku.pingBinder() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void ensurePermission(final Context context, final PermissionCallback callback) {
        try {
            // On the not-running path and the exception path, the callback completes at once. On
            // the other two paths, completion is left to the started task or the registered
            // listener.
            if (!Shizuku.pingBinder()) {
                Toast.makeText(context, "⚠️ Shizuku chưa chạy! Hãy mở app Shizuku và bấm Start trước.", Toast.LENGTH_LONG).show();
                callback.onComplete();
                return;
            }

            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                // Permission already granted: continue on a background thread
                new Thread(new PermissionGrantTask(context, callback, 0)).start();
            } else {
                Shizuku.addRequestPermissionResultListener(new PermissionResultListener(context, callback));
                Shizuku.requestPermission(1001);
            }
        } catch (Throwable t) {
            Toast.makeText(context, "⚠️ Lỗi kết nối Shizuku: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            callback.onComplete();
        }
    }

    // Shizuku.newProcess is not public, so it is called through reflection
    public static Process newShellProcess(String command) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = Shizuku.class.getDeclaredMethod("newProcess", String[].class, String[].class, String.class);
        method.setAccessible(true);
        // The command is passed through sh -c, so the shell parses it. Null is passed for the
        // environment and the working directory.
        return (Process) method.invoke(null, new String[]{"sh", "-c", command}, null, null);
    }
}
