/*
 * Toggles the floating panel between its full view and a header-only view.
 */
package app.liquid.ui;

import android.view.View;
import android.view.WindowManager;

import com.lansaro.liquid.FloatingLiquidService;

/** Thu gọn / mở lại nội dung bảng nổi. */
public final class MinimizeClickListener implements View.OnClickListener {

    public final FloatingLiquidService svc;
    public final WindowManager.LayoutParams params;

    public MinimizeClickListener(FloatingLiquidService svc, WindowManager.LayoutParams params) {
        this.svc = svc;
        this.params = params;
    }

    @Override
    public final void onClick(View v) {
        // The current visibility decides the direction, so repeated taps alternate. A view that is
        // INVISIBLE counts as not shown and becomes VISIBLE.
        boolean minimize = svc.contentLayout.getVisibility() == View.VISIBLE;
        svc.contentLayout.setVisibility(minimize ? View.GONE : View.VISIBLE);
        svc.minimizeButton.setText(minimize ? "+" : "–");
        // Re-applies the same params so the overlay window resizes to fit the changed content.
        svc.windowManager.updateViewLayout(svc.rootLayout, params);
    }
}
