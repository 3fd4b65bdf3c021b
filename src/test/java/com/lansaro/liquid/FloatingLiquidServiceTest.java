/*
 * Robolectric tests that drive a created FloatingLiquidService through its buttons. The shizuku
 * object returns the PNG in its screen field when screencap runs and records each command. The
 * inherited server records requests, and waitUntil waits for work done on the capture executor.
 * The tests cover the capture limit and capture errors, solving, copying, the overlay window,
 * minimizing and dragging.
 */
package com.lansaro.liquid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.liquid.ui.SolveTask;
import standin.LicenseServer;
import standin.ShizukuStandIn;

public class FloatingLiquidServiceTest extends StandInTest {

    private ServiceController<FloatingLiquidService> controller;
    private FloatingLiquidService svc;
    private ShizukuStandIn shizuku;

    @Before
    public void startPanel() throws Exception {
        // Set up before buildService, so it is already in place when onCreate runs.
        shizuku = new ShizukuStandIn();
        shizuku.handOver();
        controller = Robolectric.buildService(FloatingLiquidService.class).create();
        svc = controller.get();
    }

    /** A PNG screen of the given size and colour, for the stand-in's "screencap -p". */
    private static File screen(int width, int height, int rgb) throws Exception {
        // Every pixel gets one colour, so any sampled pixel, such as (5, 5), shows which capture
        // it came from.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = File.createTempFile("screen", ".png");
        // Deleted when the JVM exits, so repeated runs do not pile up temp files.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * performClick only schedules the capture on the main looper, and advancing the clock runs it.
     * The capture then continues on the executor, which is why callers follow with waitUntil.
     */
    private void tap(View button) throws InterruptedException {
        button.performClick();
        // captureScreen waits 125 ms before it captures
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
    }

    @Test
    public void capturesUpToThreeScreensThenClears() throws Exception {
        // The two screens differ in size and colour, so the stored bitmaps can be told apart.
        shizuku.screen = screen(40, 30, 0xFF0000);
        tap(svc.captureButton);
        // Alpha 0 right after the tap shows the panel is hidden before the screen is grabbed.
        assertEquals(0f, svc.rootLayout.getAlpha(), 0f);
        waitUntil(() -> svc.capturedImages.size() == 1);
        shizuku.screen = screen(20, 50, 0x0000FF);
        tap(svc.captureButton);
        waitUntil(() -> svc.capturedImages.size() == 2);

        assertEquals(Color.RED, svc.capturedImages.get(0).getPixel(5, 5));
        assertEquals(50, svc.capturedImages.get(1).getHeight());
        assertEquals(Color.BLUE, svc.capturedImages.get(1).getPixel(5, 5));
        // After two captures the counter reads 2/3, and the capture button names the next slot,
        // 3/3.
        assertEquals("2/3 ảnh", svc.countText.getText().toString());
        assertEquals("📸 +Chụp ảnh (3/3)", svc.captureButton.getText().toString());
        assertEquals(1f, svc.rootLayout.getAlpha(), 0f);
        assertTrue(svc.clearButton.isEnabled());

        tap(svc.captureButton);
        waitUntil(() -> svc.capturedImages.size() == 3);
        // At three images the button is disabled. Calling captureScreen directly also hits the
        // service's own limit, which only shows a toast.
        assertFalse(svc.captureButton.isEnabled());
        svc.captureScreen(false);
        assertEquals("Đã đạt tối đa 3 ảnh! Hãy bấm Giải Ngay.", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, svc.rootLayout.getAlpha(), 0f);
        // Exactly three commands means the fourth attempt never reached the shell.
        assertEquals(3, shizuku.commands.size());

        svc.clearButton.performClick();
        assertTrue(svc.capturedImages.isEmpty());
        assertEquals("0/3 ảnh", svc.countText.getText().toString());
        assertFalse(svc.clearButton.isEnabled());
    }

    @Test
    public void captureWithoutShizukuShowsErrorAndBringsPanelBack() throws Exception {
        // With Shizuku stopped, no shell process can start. The error path must restore the
        // panel's alpha and keep no image.
        ShizukuStandIn.stop();
        tap(svc.captureButton);
        waitUntil(() -> svc.statusHint.getText().toString().startsWith("❌ Lỗi chụp màn hình"));
        assertEquals(1f, svc.rootLayout.getAlpha(), 0f);
        assertTrue(svc.capturedImages.isEmpty());
    }

    @Test
    public void solveWithNoImageCapturesFirstAndNeedsKey() throws Exception {
        shizuku.screen = screen(30, 20, 0x00FF00);
        // With no images held, solve first captures with auto-solve. No key is stored, so no
        // request reaches the server.
        tap(svc.solveButton);
        waitUntil(() -> svc.resultText.getText().toString().startsWith("🔑 Chưa có Key kích hoạt!"));
        assertEquals(1, svc.capturedImages.size());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void solveSendsOneStitchedImageAndShowsRefusal() throws Exception {
        ArrayList<Bitmap> images = new ArrayList<>();
        // Stitching 40x30 and 20x50 must produce an image 40 wide and 30 + 50 = 80 high.
        images.add(BitmapFactory.decodeFile(screen(40, 30, 0xFF0000).getPath()));
        images.add(BitmapFactory.decodeFile(screen(20, 50, 0x0000FF).getPath()));
        // Disabled first so the final check proves that the result task re-enables it.
        svc.solveButton.setEnabled(false);

        // Calling run directly does the network part on the test thread. idle() then runs the
        // posted result task on the main looper.
        new SolveTask(svc, images, "KEY-1234", 1).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.requests.size());
        JSONObject body = new JSONObject(server.requests.get(0).body);
        assertEquals("KEY-1234", body.getString("license"));
        // The header and the body must carry the same signature.
        assertEquals(server.requests.get(0).headers.getFirst("X-TTH-Signature"), body.getString("signature"));
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.decode(body.getString("image"), 0)));
        assertEquals(40, sent.getWidth());
        assertEquals(80, sent.getHeight());
        // SolveTask recycles its input images while stitching.
        assertTrue(images.get(0).isRecycled() && images.get(1).isRecycled());

        // A refusal shows the server's message after ❌, in the error colour.
        assertEquals("❌ " + LicenseServer.SOLVE_REFUSAL, svc.resultText.getText().toString());
        assertEquals(Color.parseColor("#FCA5A5"), svc.resultText.getCurrentTextColor());
        assertTrue(svc.solveButton.isEnabled());
    }

    @Test
    public void tappingResultCopiesIt() {
        svc.resultText.setText("Đáp án: B");
        // Tapping the result view copies its text, the same as the copy button.
        svc.resultText.performClick();
        ClipboardManager clipboard = (ClipboardManager) svc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Đáp án: B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void opensAsOverlayWindowAndCloseRemovesIt() {
        ShadowWindowManagerImpl windows = Shadow.extract(svc.windowManager);
        // The panel must be the only view added to the window manager, and it must be an
        // application overlay.
        assertEquals(Arrays.asList(svc.rootLayout), windows.getViews());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) svc.rootLayout.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        svc.closeButton.performClick();
        // Close only stops the service. The view is removed when the service is destroyed.
        assertTrue(shadowOf(svc).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void minimizeHidesAndRestoresContent() {
        svc.minimizeButton.performClick();
        assertEquals(View.GONE, svc.contentLayout.getVisibility());
        assertEquals("+", svc.minimizeButton.getText().toString());
        svc.minimizeButton.performClick();
        assertEquals(View.VISIBLE, svc.contentLayout.getVisibility());
        assertEquals("–", svc.minimizeButton.getText().toString());
    }

    @Test
    public void headerDragMovesWindowWithFinger() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) svc.rootLayout.getLayoutParams();
        int x = params.x, y = params.y;
        // Touches are sent to the minimize button's parent, the header row.
        View header = (View) svc.minimizeButton.getParent();
        long now = SystemClock.uptimeMillis();
        // Down at (200, 300), then move to (150, 340): 50 px left and 40 px down.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 340, 0));
        // Moving the finger left moves the panel away from the right edge
        assertEquals(x + 50, params.x);
        // y grows as the finger moves down, unlike x.
        assertEquals(y + 40, params.y);
    }
}
