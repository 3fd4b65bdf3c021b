/*
 * One-shot listener for the Shizuku permission prompt. It removes itself first. If permission is
 * granted, it starts the grant task on a new thread. If it is refused, it shows a toast and
 * completes the callback directly.
 */
package app.liquid.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import rikka.shizuku.Shizuku;

/** Nhận kết quả xin quyền Shizuku: được cấp thì chạy PermissionGrantTask, bị từ chối thì báo lỗi. */
public final class PermissionResultListener implements Shizuku.OnRequestPermissionResultListener {

    public final Context context;
    public final PermissionCallback callback;

    public PermissionResultListener(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onRequestPermissionResult(int requestCode, int grantResult) {
        // Removed before acting so a later result does not reach this listener again.
        Shizuku.removeRequestPermissionResultListener(this);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            // The grant task blocks on a shell process, so it gets its own thread.
            new Thread(new PermissionGrantTask(context, callback, 1)).start();
        } else {
            Toast.makeText(context, "❌ Quyền Shizuku đã bị từ chối!", Toast.LENGTH_SHORT).show();
            callback.onComplete();
        }
    }
}
