/*
 * Copies the key field's current text into a new Bundle under "key_input", the same name
 * ContextReadyListener reads back when the activity is restored.
 */
package support;

import android.os.Bundle;

import com.lansaro.liquid.MainActivity;

/** Lưu nội dung ô nhập Key của MainActivity khi activity bị tạo lại. */
public final class StateSaveProvider {

    public final MainActivity activity;

    public StateSaveProvider(MainActivity activity) {
        this.activity = activity;
    }

    public final Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("key_input", activity.keyInput.getText().toString());
        return state;
    }
}
