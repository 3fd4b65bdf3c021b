/*
 * Click handler shared by the floating panel's buttons. It picks its action from the code given at
 * construction and acts on the FloatingLiquidService it holds.
 */
package app.liquid.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lansaro.liquid.FloatingLiquidService;

/** Các nút của bảng nổi: 0 copy đáp án, 1 đóng, 2 chụp, 3 xoá ảnh, 4 giải. */
public final class ButtonClickListener implements View.OnClickListener {

    public final FloatingLiquidService svc;
    public final int code;

    public ButtonClickListener(FloatingLiquidService svc, int code) {
        this.svc = svc;
        this.code = code;
    }

    @Override
    public final void onClick(View v) {
        if (code == 0) {
            ClipboardManager clipboard = (ClipboardManager) svc.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the result view shows at this moment, even if it is empty.
            clipboard.setPrimaryClip(ClipData.newPlainText("LansaRo", svc.resultText.getText()));
            Toast.makeText(svc, "📋 Đã copy đáp án!", Toast.LENGTH_SHORT).show();
        } else if (code == 1) {
            svc.stopSelf();
        } else if (code == 2) {
            svc.captureScreen(false);
        } else if (code == 3) {
            svc.clearCapturedImages();
        } else if (svc.capturedImages.isEmpty()) {
            svc.captureScreen(true);
        } else {
            svc.submitForSolving();
        }
    }
}
