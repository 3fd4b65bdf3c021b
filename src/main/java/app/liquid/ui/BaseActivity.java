/*
 * Activity base that keeps the Bundle handed to onCreate on a SavedStateRegistry, gives each
 * ContextReadyListener the activity once onPostCreate runs, and on save writes one nested Bundle
 * per registered StateSaveProvider under that provider's key. Listeners must be added before
 * onPostCreate to take part in a creation, and providers must be registered before
 * onSaveInstanceState. Types other than these calls share nothing but the registry.
 */
package app.liquid.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import support.ContextReadyListener;
import support.StateSaveProvider;

/**
 * Activity nền: lưu trạng thái qua các provider theo khoá và báo cho các listener khi activity đã
 * dựng xong giao diện.
 */
public class BaseActivity extends Activity {

    /**
     * Owns the registry that both restore (restoredState) and save (providers) go through.
     */
    public final SavedStateController savedStateController = new SavedStateController();
    public final ArrayList<ContextReadyListener> contextListeners = new ArrayList<>();

    public final void addContextListener(ContextReadyListener listener) {
        contextListeners.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored after super.onCreate so listeners called from onPostCreate can read it. On a
        // fresh start this is null, and consumeRestoredStateForKey then returns null for every
        // key.
        savedStateController.registry.restoredState = savedInstanceState;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners run in the order they were added. One added after this point is never called
        // for this creation.
        for (ContextReadyListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LinkedHashMap keeps registration order. Registering the same key twice keeps only the
        // later provider.
        for (Map.Entry<String, StateSaveProvider> entry : savedStateController.registry.providers.entrySet()) {
            outState.putBundle(entry.getKey(), entry.getValue().saveState());
        }
    }

    public static final class SavedStateController {
        public final SavedStateRegistry registry = new SavedStateRegistry();
    }

    public static final class SavedStateRegistry {
        public final LinkedHashMap<String, StateSaveProvider> providers = new LinkedHashMap<>();
        public Bundle restoredState;

        public final void registerProvider(String key, StateSaveProvider provider) {
            providers.put(key, provider);
        }

        /** Bundle đã khôi phục của khoá, chỉ trả về một lần (lần sau là <code>null</code>). */
        public final Bundle consumeRestoredStateForKey(String key) {
            // Fresh start, so there is nothing to hand out.
            if (restoredState == null) {
                return null;
            }
            Bundle state = restoredState.getBundle(key);
            // Removing the key makes a second call for it return null, so restored state is
            // applied at most once per key.
            restoredState.remove(key);
            return state;
        }
    }
}
