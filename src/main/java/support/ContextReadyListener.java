/*
 * Once the activity is ready, takes the Bundle saved under "androidx:appcompat" from the registry
 * and puts its "key_input" string back into the key field. Consuming removes the key, so a second
 * call changes nothing.
 */
package support;

import android.content.Context;
import android.os.Bundle;

import com.lansaro.liquid.MainActivity;

/** Đặt lại nội dung ô nhập Key từ Bundle "androidx:appcompat" đã khôi phục. */
public final class ContextReadyListener {

    public final MainActivity activity;

    public ContextReadyListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        Bundle state = activity.savedStateController.registry.consumeRestoredStateForKey("androidx:appcompat");
        if (state != null) {
            activity.keyInput.setText(state.getString("key_input"));
        }
    }
}
