/*
 * Runnable posted to the main thread that shows msg in one of three ways chosen by type, casting
 * ctx to the class that type needs. Any other type does nothing.
 */
package app.liquid.ui;

import android.content.Context;
import android.widget.Toast;

import com.lansaro.liquid.FloatingLiquidService;
import com.lansaro.liquid.MainActivity;

/** Hiển thị thông báo trên luồng chính. */
public final class MessageTask implements Runnable {
    public final Object ctx;
    public final int type;
    public final String msg;

    // Type 0: Toast
    // Type 3: Chụp màn hình lỗi, hiện lại bảng nổi
    // Type 5: Key bị từ chối
    public MessageTask(Object ctx, int type, String msg) {
        this.ctx = ctx;
        this.type = type;
        this.msg = msg;
    }

    @Override
    public final void run() {
        if (type == 0) {
            // For type 0, ctx must be a Context.
            Toast.makeText((Context) ctx, msg, Toast.LENGTH_LONG).show();

        } else if (type == 3) {
            FloatingLiquidService svc = (FloatingLiquidService) ctx;
            // Alpha 1 makes the panel visible again after the capture attempt left it hidden.
            svc.rootLayout.setAlpha(1.0f);
            svc.statusHint.setText(msg);

        } else if (type == 5) {
            MainActivity act = (MainActivity) ctx;
            // Re-enabled with its normal label so the user can try another key.
            act.activateButton.setEnabled(true);
            act.activateButton.setText("🔑 Kích Hoạt & Khóa Thiết Bị");
            act.licenseStatus.setText(msg);
        }
    }
}
