/*
 * onComplete may be called from any thread. It posts this object to the activity's main handler,
 * and run then calls refreshStatus on the UI thread.
 */
package app.liquid.ui;

import com.lansaro.liquid.MainActivity;

/** Gọi onComplete() từ bất kỳ luồng nào: dòng trạng thái được làm mới trên luồng chính. */
public final class PermissionCallback implements Runnable {

    public final MainActivity act;
    public final int type;

    public PermissionCallback(MainActivity act, int type) {
        this.act = act;
        this.type = type;
    }

    public final void onComplete() {
        act.mainHandler.post(this);
    }

    @Override
    public final void run() {
        act.refreshStatus();
    }
}
