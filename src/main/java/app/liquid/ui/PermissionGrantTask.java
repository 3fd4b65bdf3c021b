/*
 * Background Runnable that runs an appops command through a Shizuku shell to allow the overlay
 * permission for this package. It always calls the callback at the end, so the status refreshes
 * whether or not the command succeeded.
 */
package app.liquid.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansaro.liquid.ShizukuGrantManager;

/** Chạy nền: cấp quyền hiển thị trên ứng dụng khác qua shell của Shizuku. */
public final class PermissionGrantTask implements Runnable {

    public final Context context;
    public final PermissionCallback callback;
    public final int type;

    public PermissionGrantTask(Context context, PermissionCallback callback, int type) {
        this.context = context;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public final void run() {
        try {
            Process process = ShizukuGrantManager.newShellProcess(
                    "appops set " + context.getPackageName() + " SYSTEM_ALERT_WINDOW allow");
            // Blocks this background thread until the command ends. The exit code is not checked.
            process.waitFor();
        } catch (Throwable t) {
            Throwable cause = t.getCause() != null ? t.getCause() : t;
            // This runs off the UI thread, so the toast is posted to a handler on the main looper.
            new Handler(Looper.getMainLooper()).post(
                    new MessageTask(context, 0, "⚠️ Lỗi cấp quyền qua Shizuku: " + cause.getMessage()));
        }
        // Placed outside the try so it runs after a failure too.
        callback.onComplete();
    }
}
