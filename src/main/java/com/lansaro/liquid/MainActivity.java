/*
 * Builds the app's main screen in code: a hardware code line, a license status box, a key field
 * with paste and activate buttons, a permission status line, and buttons for the floating panel.
 * onCreate lays out the views, asks ShizukuGrantManager for its permission, then loads the saved
 * license and, if there is one, checks it through verifyLicense. onResume rereads the overlay and
 * Shizuku state each time the screen returns. verifyLicense and the button listeners pass their
 * work to helper classes, and the license check runs on a new thread.
 */
package com.lansaro.liquid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.liquid.ui.BackgroundJob;
import app.liquid.ui.BaseActivity;
import support.ContextReadyListener;
import app.liquid.ui.DeviceUtils;
import app.liquid.ui.MainButtonClickListener;
import app.liquid.ui.PermissionCallback;
import support.StateSaveProvider;

public class MainActivity extends BaseActivity {

    // UI elements references
    public EditText keyInput;
    public TextView licenseStatus;
    public TextView shizukuStatus;
    public Button activateButton;
    public Button grantButton;
    public Button enableOverlayButton;
    public Button disableOverlayButton;

    /**
     * Final and assigned in the constructor. It is bound to the main looper, so runnables posted
     * to it run on the UI thread.
     */
    public final Handler mainHandler;

    public MainActivity() {
        // Register the saved-state provider and the context listener before any lifecycle callback
        savedStateController.registry.registerProvider("androidx:appcompat", new StateSaveProvider(this));
        addContextListener(new ContextReadyListener(this));
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses the same truncating conversion as the floating service, with this activity's display
     * metrics.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Differs from the service's copy only in text size 13.5 and an 18 dp corner radius. An
     * unparseable color string makes parseColor throw.
     */
    public final Button createGradientButton(String text, String c1, String c2) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(13.5f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor(c1), Color.parseColor(c2)}
        );
        bg.setCornerRadius(dpToPx(18));
        bg.setStroke(1, Color.argb(110, 255, 255, 255));
        button.setBackground(bg);
        return button;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView root = new ScrollView(this);
        // setFillViewport stretches the inner layout to the screen height when its content is
        // shorter.
        root.setFillViewport(true);
        GradientDrawable bgGradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.parseColor("#1E1040"),
                        Color.parseColor("#090A10"),
                        Color.parseColor("#0F172A")
                }
        );
        root.setBackground(bgGradient);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int mainPadding = dpToPx(20);
        layout.setPadding(mainPadding, dpToPx(36), mainPadding, dpToPx(24));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dpToPx(20), dpToPx(22), dpToPx(20), dpToPx(22));
        GradientDrawable panelBg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.argb(65, 255, 255, 255),
                        Color.argb(25, 255, 255, 255),
                        Color.argb(55, 168, 85, 247) // Tone tím quyền lực nhẹ nhàng
                }
        );
        panelBg.setCornerRadius(dpToPx(30));
        panelBg.setStroke(dpToPx(1), Color.argb(95, 255, 255, 255));
        panel.setBackground(panelBg);

        // Title card header
        TextView title = new TextView(this);
        title.setText("LansaRo — Liquid Glass (Shizuku)");
        title.setTextColor(Color.WHITE);
        title.setTextSize(19.5f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        panel.addView(title);

        // Computed once during creation and shown as plain text; it is not refreshed on resume.
        String hardwareCode = DeviceUtils.getHardwareCode(this);
        TextView hwText = new TextView(this);
        hwText.setText("Mã phần cứng chống Bypass: " + hardwareCode);
        hwText.setTextColor(Color.parseColor("#D8B4FE"));
        hwText.setTextSize(12f);
        hwText.setPadding(0, dpToPx(4), 0, dpToPx(16));
        panel.addView(hwText);

        licenseStatus = new TextView(this);
        // Placeholder text that is replaced later in onCreate, either through verifyLicense or by
        // the not-activated message.
        licenseStatus.setText("Đang kiểm tra trạng thái Key...");
        licenseStatus.setTextColor(Color.parseColor("#A7F3D0"));
        licenseStatus.setTextSize(13f);
        licenseStatus.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        GradientDrawable licenseBg = new GradientDrawable();
        licenseBg.setCornerRadius(dpToPx(18));
        licenseBg.setColor(Color.argb(80, 0, 0, 0));
        licenseBg.setStroke(1, Color.argb(70, 255, 255, 255));
        licenseStatus.setBackground(licenseBg);
        panel.addView(licenseStatus);

        // Custom Key Input Row
        LinearLayout keyRow = new LinearLayout(this);
        keyRow.setOrientation(LinearLayout.HORIZONTAL);
        keyRow.setGravity(Gravity.CENTER_VERTICAL);
        keyRow.setPadding(0, dpToPx(16), 0, dpToPx(8));

        TextView keyLabel = new TextView(this);
        keyLabel.setText("LICENSE KEY CỦA BẠN");
        keyLabel.setTextColor(Color.argb(190, 255, 255, 255));
        keyLabel.setTextSize(11.5f);
        keyLabel.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weight 1 pushes the paste button to the row's right end.
        keyRow.addView(keyLabel, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button quickPasteButton = new Button(this);
        quickPasteButton.setAllCaps(false);
        quickPasteButton.setText("📋 Dán nhanh");
        quickPasteButton.setTextColor(Color.WHITE);
        quickPasteButton.setTextSize(11.5f);
        GradientDrawable pasteBg = new GradientDrawable();
        pasteBg.setCornerRadius(dpToPx(99));
        pasteBg.setColor(Color.argb(55, 255, 255, 255));
        pasteBg.setStroke(1, Color.argb(90, 255, 255, 255));
        quickPasteButton.setBackground(pasteBg);
        keyRow.addView(quickPasteButton, new LinearLayout.LayoutParams(
                dpToPx(105),
                dpToPx(32)
        ));
        panel.addView(keyRow);

        keyInput = new EditText(this);
        keyInput.setHint("XXXX-XXXX-XXXX-XXXX");
        keyInput.setHintTextColor(Color.argb(110, 255, 255, 255));
        keyInput.setTextColor(Color.WHITE);
        keyInput.setTextSize(14f);
        keyInput.setSingleLine(true);
        keyInput.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setCornerRadius(dpToPx(18));
        inputBg.setColor(Color.argb(105, 0, 0, 0));
        inputBg.setStroke(1, Color.argb(95, 255, 255, 255));
        keyInput.setBackground(inputBg);
        panel.addView(keyInput);

        activateButton = createGradientButton("🔑 Kích Hoạt & Khóa Thiết Bị", "#9333EA", "#6366F1");
        LinearLayout.LayoutParams activateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(46));
        activateParams.topMargin = dpToPx(12);
        panel.addView(activateButton, activateParams);

        // Left empty here; refreshStatus fills it from onResume, which runs after onCreate.
        shizukuStatus = new TextView(this);
        shizukuStatus.setTextColor(Color.parseColor("#FDE68A"));
        shizukuStatus.setTextSize(12.5f);
        shizukuStatus.setPadding(0, dpToPx(18), 0, dpToPx(8));
        panel.addView(shizukuStatus);

        grantButton = createGradientButton("⚡ Cấp Full Quyền Tự Động Qua Shizuku", "#2563EB", "#4F46E5");
        LinearLayout.LayoutParams grantParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(46));
        panel.addView(grantButton, grantParams);

        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        controlsParams.topMargin = dpToPx(12);

        enableOverlayButton = createGradientButton("🫧 Bật Bảng Nổi", "#10B981", "#059669");
        LinearLayout.LayoutParams enableParams = new LinearLayout.LayoutParams(
                0, dpToPx(48), 1.3f);
        enableParams.rightMargin = dpToPx(8);
        controls.addView(enableOverlayButton, enableParams);

        disableOverlayButton = createGradientButton("🛑 Tắt Nổi", "#EF4444", "#DC2626");
        LinearLayout.LayoutParams disableParams = new LinearLayout.LayoutParams(
                0, dpToPx(48), 0.7f);
        controls.addView(disableOverlayButton, disableParams);
        panel.addView(controls, controlsParams);

        layout.addView(panel);
        root.addView(layout);
        setContentView(root);

        // Runs before the saved license is loaded. When Shizuku is not running, ensurePermission
        // shows its own toast and completes the callback at once.
        ShizukuGrantManager.ensurePermission(this, new PermissionCallback(this, 0));

        // The file "lansaro_prefs" and key "license" are also read by
        // FloatingLiquidService.submitForSolving; renaming either here breaks the panel's license
        // check.
        android.content.SharedPreferences sp = getSharedPreferences("lansaro_prefs", MODE_PRIVATE);
        // An empty string means no key is saved. A saved key is put back into the field and
        // checked with isAutoLogin set to false.
        String savedLicense = sp.getString("license", "");
        if (!savedLicense.isEmpty()) {
            keyInput.setText(savedLicense);
            verifyLicense(savedLicense, false);
        } else {
            licenseStatus.setText("Chưa kích hoạt Key. Mua key tại keyshop.example");
        }

        // Listeners are set last, once keyInput and all buttons exist. Each one gets this activity
        // and its own index.
        quickPasteButton.setOnClickListener(new MainButtonClickListener(this, 0));
        activateButton.setOnClickListener(new MainButtonClickListener(this, 1));
        grantButton.setOnClickListener(new MainButtonClickListener(this, 2));
        enableOverlayButton.setOnClickListener(new MainButtonClickListener(this, 3));
        disableOverlayButton.setOnClickListener(new MainButtonClickListener(this, 4));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Status is reread on every resume, so a permission granted in another screen shows up on
        // return.
        refreshStatus();
    }

    public final void refreshStatus() {
        boolean hasOverlay = Settings.canDrawOverlays(this);
        // isShizukuReady returns false instead of throwing when the service is absent, so this
        // line cannot crash onResume.
        boolean hasShizuku = ShizukuGrantManager.isShizukuReady();
        shizukuStatus.setText("Trạng thái: Bảng nổi [" + (hasOverlay ? "✓ Đã cấp" : "✗ Chưa cấp") + "]  |  Shizuku Capture [" + (hasShizuku ? "✓ Sẵn sàng" : "✗ Chưa bật") + "]");
    }

    public final void startFloatingService() {
        // Stopping first makes any running instance run onDestroy and remove its panel, so the
        // start below creates a fresh one. Starting an already running service would only call
        // onStartCommand and keep the old panel.
        stopService(new Intent(this, FloatingLiquidService.class));
        startService(new Intent(this, FloatingLiquidService.class));
        Toast.makeText(this, "🫧 Đã bật bảng nổi LansaRo Liquid Glass!", Toast.LENGTH_SHORT).show();
        // Passing true moves the task back even when this is not its root activity, which uncovers
        // the app beneath the panel.
        moveTaskToBack(true);
    }

    public final void verifyLicense(String licenseKey, boolean isAutoLogin) {
        // On a hardware warning the status shows it and the activate button is left as it was.
        String hwWarning = DeviceUtils.getBypassWarning();
        if (hwWarning != null) {
            licenseStatus.setText("🚫 " + hwWarning);
            return;
        }

        // Disabled before the thread starts so repeated taps cannot launch parallel checks.
        // Nothing in this method enables it again.
        activateButton.setEnabled(false);
        activateButton.setText("Đang xác thực chữ ký bảo mật...");

        // The check runs off the main thread. BackgroundJob receives the key, the auto-login flag
        // and a fixed 0.
        new Thread(new BackgroundJob(this, licenseKey, isAutoLogin, 0)).start();
    }
}
