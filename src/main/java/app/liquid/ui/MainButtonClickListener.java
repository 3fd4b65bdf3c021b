/*
 * Click handler for MainActivity's buttons, chosen by code. It pastes a key from the clipboard,
 * checks the typed key, asks Shizuku to grant the overlay permission, starts the floating panel,
 * or stops it. Results come back through the activity's own methods, a PermissionCallback, or
 * toasts.
 */
package app.liquid.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.lansaro.liquid.FloatingLiquidService;
import com.lansaro.liquid.MainActivity;
import com.lansaro.liquid.ShizukuGrantManager;

/** Các nút của MainActivity: 0 dán nhanh, 1 kích hoạt, 2 cấp quyền, 3 bật bảng nổi, 4 tắt bảng nổi. */
public final class MainButtonClickListener implements View.OnClickListener {

    public final MainActivity act;
    public final int code;

    public MainButtonClickListener(MainActivity act, int code) {
        this.act = act;
        this.code = code;
    }

    @Override
    public final void onClick(View v) {
        if (code == 0) { // dán Key từ bộ nhớ tạm
            ClipData clip = ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText turns non-text clips, such as a URI, into text, so any first clip
                // item fills the field.
                act.keyInput.setText(clip.getItemAt(0).coerceToText(act));
            } else {
                Toast.makeText(act, "📋 Bộ nhớ tạm đang trống!", Toast.LENGTH_SHORT).show();
            }

        } else if (code == 1) { // kích hoạt Key
            // Trimmed so a key pasted with surrounding spaces or a newline still works. A blank
            // entry stops here without calling verifyLicense.
            String key = act.keyInput.getText().toString().trim();
            if (key.isEmpty()) {
                Toast.makeText(act, "⚠️ Vui lòng nhập License Key!", Toast.LENGTH_SHORT).show();
                return;
            }
            act.verifyLicense(key, true);

        } else if (code == 2) { // cấp quyền qua Shizuku
            // The callback refreshes the activity's status line once the grant attempt ends,
            // whether it worked or not.
            ShizukuGrantManager.ensurePermission(act, new PermissionCallback(act, 1));

        } else if (code == 3) { // bật bảng nổi
            // Without the overlay permission the service is not started. The user is sent to this
            // package's overlay settings page instead and must tap again afterwards.
            if (!Settings.canDrawOverlays(act)) {
                Toast.makeText(act, "⚠️ Hãy cấp quyền hiển thị trên ứng dụng khác trước!", Toast.LENGTH_SHORT).show();
                act.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + act.getPackageName())));
                return;
            }
            act.startFloatingService();

        } else { // tắt bảng nổi
            // Every code other than 0–3 reaches this branch.
            act.stopService(new Intent(act, FloatingLiquidService.class));
            Toast.makeText(act, "🛑 Đã tắt bảng nổi.", Toast.LENGTH_SHORT).show();
        }
    }
}
