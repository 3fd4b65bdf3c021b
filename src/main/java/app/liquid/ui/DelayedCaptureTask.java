/*
 * Two-phase Runnable. The first run, on the main thread, only sets onExecutor and re-submits
 * itself to captureExecutor. The second run grabs the screen through a Shizuku shell process and
 * posts either the decoded Bitmap or an error message back through the service's main handler.
 */
package app.liquid.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansaro.liquid.FloatingLiquidService;
import com.lansaro.liquid.ScreenCaptureService;
import com.lansaro.liquid.ShizukuGrantManager;

import java.io.InputStream;

/**
 * Chạy trên luồng chính sau khi bảng nổi đã ẩn, rồi chuyển sang captureExecutor để chụp màn hình
 * bằng "screencap -p" qua Shizuku.
 */
public final class DelayedCaptureTask implements Runnable {

    public final FloatingLiquidService svc;
    public final boolean autoSolve;
    public boolean onExecutor;

    public DelayedCaptureTask(FloatingLiquidService svc, boolean autoSolve) {
        this.svc = svc;
        this.autoSolve = autoSolve;
    }

    @Override
    public final void run() {
        // The same instance runs twice, and this flag decides the phase. It is never reset, so one
        // instance captures only once.
        if (!onExecutor) {
            onExecutor = true;
            ScreenCaptureService.captureExecutor.execute(this);
            return;
        }
        try {
            Process process = ShizukuGrantManager.newShellProcess("screencap -p");
            Bitmap bitmap;
            try (InputStream in = process.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Waited on only after the stream has been fully read, so the process is not left
            // blocked writing image data that nobody reads.
            process.waitFor();
            if (bitmap == null) {
                throw new IllegalStateException("Không đọc được ảnh màn hình");
            }
            svc.mainHandler.post(new BackgroundJob(new ServiceHolder(svc), bitmap, autoSolve, 2));
        } catch (Throwable t) {
            // Unwraps one level so a wrapped failure shows its inner message.
            Throwable cause = t.getCause() != null ? t.getCause() : t;
            svc.mainHandler.post(new MessageTask(svc, 3, "❌ Lỗi chụp màn hình: " + cause.getMessage()));
        }
    }
}
