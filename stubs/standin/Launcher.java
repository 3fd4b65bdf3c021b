/*
 * Starts the app as a user would, under Robolectric (its host here), with the stand-ins of this
 * folder: the refusing licence server as server_url and Shizuku running. It opens MainActivity,
 * then turns the floating panel on, prints the texts that each screen shows and saves a screenshot
 * of each as target/main-activity.png and target/floating-panel.png. Not a test: the README's
 * start command runs it by name.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansaro.liquid.FloatingLiquidService;
import com.lansaro.liquid.MainActivity;
import com.lansaro.liquid.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends StandInTest {

    @Test
    public void start() throws Exception {
        new ShizukuStandIn().handOver();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At start the app asks Shizuku for its permission and grants itself the overlay
        waitUntil(() -> activity.shizukuStatus.getText().toString().contains("✓ Đã cấp"));
        show("MainActivity", activity.getWindow().getDecorView(), "main-activity.png");

        activity.enableOverlayButton.performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        FloatingLiquidService panel = Robolectric.buildService(FloatingLiquidService.class, started)
                .create().startCommand(0, 1).get();
        waitUntil(() -> panel.rootLayout.getWidth() > 0);
        show("FloatingLiquidService", panel.rootLayout, "floating-panel.png");
    }

    private static void show(String screen, View root, String file) throws IOException {
        printTexts(screen, root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen + " screenshot: target/" + file);
    }

    private static void printTexts(String screen, View view) {
        if (view instanceof TextView) {
            System.out.println(screen + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(screen, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
