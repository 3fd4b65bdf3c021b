package com.lansaro.liquid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.liquid.ui.PermissionCallback;
import app.liquid.ui.PermissionResultListener;
import standin.LicenseServer;
import standin.ShizukuStandIn;

public class MainActivityTest extends StandInTest {

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithHardwareCodeNoKeyAndStatusLine() {
        MainActivity activity = open();
        TextView hardware = (TextView) ((ViewGroup) activity.licenseStatus.getParent()).getChildAt(1);
        assertTrue(hardware.getText().toString().matches("Mã phần cứng chống Bypass: [0-9A-F]{12}"));
        assertTrue(activity.licenseStatus.getText().toString().startsWith("Chưa kích hoạt Key"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Shizuku chưa chạy"));
        String status = activity.shizukuStatus.getText().toString();
        assertTrue(status, status.contains("Bảng nổi [✗ Chưa cấp]") && status.contains("Shizuku Capture [✗ Chưa bật]"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void quickPastePutsClipboardTextIntoKeyField() {
        MainActivity activity = open();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("key", "AAAA-BBBB-CCCC-DDDD"));
        pasteButton(activity).performClick();
        assertEquals("AAAA-BBBB-CCCC-DDDD", activity.keyInput.getText().toString());
    }

    private static android.view.View pasteButton(MainActivity activity) {
        ViewGroup panel = (ViewGroup) activity.keyInput.getParent();
        ViewGroup keyRow = (ViewGroup) panel.getChildAt(panel.indexOfChild(activity.keyInput) - 1);
        return keyRow.getChildAt(1);
    }

    @Test
    public void activateRefusesEmptyKeyWithoutCallingServer() {
        MainActivity activity = open();
        activity.activateButton.performClick();
        assertEquals("⚠️ Vui lòng nhập License Key!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.activateButton.isEnabled());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void activateSendsSignedKeyAndShowsRefusal() throws Exception {
        MainActivity activity = open();
        activity.keyInput.setText("KEY-1234");
        activity.activateButton.performClick();
        assertFalse(activity.activateButton.isEnabled());

        waitUntil(() -> LicenseServer.VERIFY_REFUSAL.equals(activity.licenseStatus.getText().toString()));
        assertTrue(activity.activateButton.isEnabled());
        assertEquals("🔑 Kích Hoạt & Khóa Thiết Bị", activity.activateButton.getText().toString());
        assertFalse(prefs.contains("license"));

        assertEquals(1, server.requests.size());
        LicenseServer.Request request = server.requests.get(0);
        assertEquals("POST /verify-key", request.method + " " + request.path);
        JSONObject body = new JSONObject(request.body);
        assertEquals("KEY-1234", body.getString("license"));
        assertEquals(request.headers.getFirst("X-TTH-Device-Id"), body.getString("device_id"));
        assertEquals(request.headers.getFirst("X-TTH-Timestamp"), String.valueOf(body.getLong("timestamp")));
        assertEquals(request.headers.getFirst("X-TTH-Nonce"), body.getString("nonce"));
        assertEquals(request.headers.getFirst("X-TTH-Signature"), body.getString("signature"));
        assertEquals(64, body.getString("signature").length());
    }

    @Test
    public void grantWithoutShizukuShowsToastAndStatus() {
        MainActivity activity = open();
        ShadowToast.reset();
        activity.grantButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Shizuku chưa chạy"));
        assertTrue(activity.shizukuStatus.getText().toString().contains("✗ Chưa bật"));
    }

    @Test
    public void grantAsksShizukuThenAllowsOverlay() throws Exception {
        MainActivity activity = open();
        ShizukuStandIn shizuku = new ShizukuStandIn();
        shizuku.handOver();
        activity.grantButton.performClick();

        waitUntil(() -> activity.shizukuStatus.getText().toString().contains("✓ Đã cấp"));
        assertTrue(activity.shizukuStatus.getText().toString().contains("✓ Sẵn sàng"));
        assertEquals("appops set com.lansaro.liquid SYSTEM_ALERT_WINDOW allow", String.join(";", shizuku.commands));
    }

    @Test
    public void deniedShizukuPermissionShowsToastAndRefreshesStatus() throws Exception {
        MainActivity activity = open();
        ShizukuStandIn shizuku = new ShizukuStandIn();
        shizuku.handOver();
        activity.shizukuStatus.setText("");
        new PermissionResultListener(activity, new PermissionCallback(activity, 1))
                .onRequestPermissionResult(1001, PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("❌ Quyền Shizuku đã bị từ chối!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.shizukuStatus.getText().toString().contains("✗ Chưa bật"));
        assertTrue(shizuku.commands.isEmpty());
    }

    @Test
    public void enableAsksForOverlayPermissionThenStartsAndDisableStops() {
        MainActivity activity = open();
        activity.enableOverlayButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.enableOverlayButton.performClick();
        assertEquals(FloatingLiquidService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        activity.disableOverlayButton.performClick();
        shadowOf(activity).getNextStoppedService(); // the restart's stop
        assertEquals(FloatingLiquidService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void typedKeySurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().keyInput.setText("TYPED-KEY");
        controller.recreate();
        assertEquals("TYPED-KEY", controller.get().keyInput.getText().toString());
    }
}
