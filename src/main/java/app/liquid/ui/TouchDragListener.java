/*
 * Moves the overlay window with the finger. ACTION_DOWN records the window position and the raw
 * touch point. Each ACTION_MOVE sets the position to the start plus the finger's offset and
 * re-lays out the window.
 */
package app.liquid.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lansaro.liquid.FloatingLiquidService;

/** Kéo bảng nổi bằng thanh tiêu đề; x tính từ mép phải (Gravity.END). */
public final class TouchDragListener implements View.OnTouchListener {

    public final FloatingLiquidService svc;
    public final WindowManager.LayoutParams params;
    public int startX, startY;
    public float touchX, touchY;

    public TouchDragListener(FloatingLiquidService svc, WindowManager.LayoutParams params) {
        this.svc = svc;
        this.params = params;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = params.x;
            startY = params.y;
            touchX = event.getRawX();
            touchY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // x is subtracted because it is measured from the right edge. A finger moving 50 px
            // left, from 200 to 150, raises x by 50.
            params.x = startX - (int) (event.getRawX() - touchX);
            params.y = startY + (int) (event.getRawY() - touchY);
            svc.windowManager.updateViewLayout(svc.rootLayout, params);
        }
        // Consumes every event so the rest of the gesture keeps coming to this view.
        return true;
    }
}
