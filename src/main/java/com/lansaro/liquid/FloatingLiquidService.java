/*
 * Shows a draggable floating panel over other apps, lets the user capture up to three screen
 * images, and hands them with the stored license to a solve task on its own thread. onCreate
 * builds every view in code, adds the panel to the WindowManager as one window, and wires the
 * listeners. captureScreen, clearCapturedImages and submitForSolving change capturedImages, and
 * refreshUi redraws the counter and button labels from its size. mainHandler posts the delayed
 * capture step to the main looper, while the solve step gets its own copy of the list. onDestroy
 * recycles the bitmaps still held and removes the panel.
 */
package com.lansaro.liquid;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.liquid.ui.ButtonClickListener;
import app.liquid.ui.DeviceUtils;
import app.liquid.ui.DelayedCaptureTask;
import app.liquid.ui.MinimizeClickListener;
import app.liquid.ui.SolveTask;
import app.liquid.ui.TouchDragListener;

public class FloatingLiquidService extends Service {

    public WindowManager windowManager;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public TextView countText;
    public TextView resultText;
    public TextView statusHint;
    public Button captureButton;
    public Button solveButton;
    public Button clearButton;
    public Button minimizeButton;
    public Button closeButton;

    /**
     * Holds at most three bitmaps, because captureScreen returns before scheduling a capture once
     * three are held, and refreshUi disables the capture button at that size. Bitmaps still in
     * this list are recycled by clearCapturedImages; those moved out by submitForSolving are not.
     */
    public final ArrayList<Bitmap> capturedImages = new ArrayList<>();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread, where the panel's
     * views may be changed.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean paused = false;

    /**
     * Returning null means the service cannot be bound and runs only through startService.
     */
    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The panel is 315 dp wide at any screen density, and its height follows its content.
        final int panelWidth = dpToPx(315);
        // TYPE_APPLICATION_OVERLAY draws above other apps and needs the overlay permission,
        // without which addView below fails. FLAG_NOT_FOCUSABLE leaves key focus with the app
        // underneath and lets touches outside the panel reach it. TRANSLUCENT lets the alpha in
        // the gradients show.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                panelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        // With END gravity, x is measured from the right edge, so the panel starts 16 dp in from
        // the right and 90 dp down. This same params object is later handed to the drag and
        // minimize listeners.
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = dpToPx(16);
        params.y = dpToPx(90);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(16));

        // Frosted glass panel background
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.argb(215, 28, 25, 56),
                        Color.argb(195, 16, 18, 36),
                        Color.argb(215, 48, 18, 98)
                }
        );
        bg.setCornerRadius(dpToPx(28));
        bg.setStroke(dpToPx(1), Color.argb(115, 255, 255, 255));
        rootLayout.setBackground(bg);
        rootLayout.setElevation(dpToPx(16));

        // Header row
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        View dot = new View(this);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(Color.parseColor("#34D399"));
        dot.setBackground(dotBg);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
        dotParams.rightMargin = dpToPx(8);
        header.addView(dot, dotParams);

        TextView title = new TextView(this);
        title.setText("LansaRo");
        title.setTextColor(Color.WHITE);
        title.setTextSize(14.5f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weight 1 gives the title whatever header width the dot, counter and two
        // buttons leave.
        header.addView(title, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The initial text matches what refreshUi writes for an empty list.
        countText = new TextView(this);
        countText.setText("0/3 ảnh");
        countText.setTextColor(Color.parseColor("#E9D5FF"));
        countText.setTextSize(11f);
        countText.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
        GradientDrawable countBg = new GradientDrawable();
        // A 99 dp radius is larger than half the chip's height, so the chip is drawn as a pill.
        countBg.setCornerRadius(dpToPx(99));
        countBg.setColor(Color.argb(85, 168, 85, 247));
        countBg.setStroke(1, Color.argb(120, 216, 180, 254));
        countText.setBackground(countBg);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        countParams.rightMargin = dpToPx(6);
        header.addView(countText, countParams);

        minimizeButton = new Button(this);
        minimizeButton.setText("–");
        minimizeButton.setTextColor(Color.WHITE);
        minimizeButton.setTextSize(13f);
        minimizeButton.setPadding(0, 0, 0, 0);
        GradientDrawable minBg = new GradientDrawable();
        minBg.setShape(GradientDrawable.OVAL);
        minBg.setColor(Color.argb(45, 255, 255, 255));
        minBg.setStroke(1, Color.argb(90, 255, 255, 255));
        minimizeButton.setBackground(minBg);
        LinearLayout.LayoutParams minParams = new LinearLayout.LayoutParams(
                dpToPx(28), dpToPx(28));
        minParams.rightMargin = dpToPx(6);
        header.addView(minimizeButton, minParams);

        closeButton = new Button(this);
        closeButton.setText("✕");
        closeButton.setTextColor(Color.parseColor("#FECACA"));
        closeButton.setTextSize(12.5f);
        closeButton.setPadding(0, 0, 0, 0);
        GradientDrawable closeBg = new GradientDrawable();
        closeBg.setShape(GradientDrawable.OVAL);
        closeBg.setColor(Color.argb(75, 239, 68, 68));
        closeBg.setStroke(1, Color.argb(130, 252, 165, 165));
        closeButton.setBackground(closeBg);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                dpToPx(28), dpToPx(28));
        header.addView(closeButton, closeParams);
        rootLayout.addView(header);

        // Content layout
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dpToPx(12);

        statusHint = new TextView(this);
        statusHint.setText("Chụp tối đa 3 ảnh đề dài -> Ghép dọc & Giải");
        statusHint.setTextColor(Color.argb(200, 255, 255, 255));
        statusHint.setTextSize(11.5f);
        contentLayout.addView(statusHint);

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dpToPx(10);

        // The label starts at (1/3) to match what refreshUi produces with zero images.
        captureButton = createGradientButton("📸 +Chụp ảnh (1/3)", "#7C3AED", "#4F46E5");
        LinearLayout.LayoutParams captureParams = new LinearLayout.LayoutParams(0, dpToPx(40), 1);
        captureParams.rightMargin = dpToPx(6);
        row.addView(captureButton, captureParams);

        clearButton = createGradientButton("🗑 Xoá", "#334155", "#1E293B");
        // Disabled at start because the list is empty; refreshUi enables it once count is above 0.
        clearButton.setEnabled(false);
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(dpToPx(68), dpToPx(40));
        row.addView(clearButton, clearParams);
        contentLayout.addView(row, rowParams);

        solveButton = createGradientButton("⚡ Chụp & Giải Ngay", "#9333EA", "#6366F1");
        LinearLayout.LayoutParams solveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(42));
        solveParams.topMargin = dpToPx(8);
        contentLayout.addView(solveButton, solveParams);

        // Results text output
        ScrollView scroll = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(135));
        scrollParams.topMargin = dpToPx(10);

        GradientDrawable resBg = new GradientDrawable();
        resBg.setCornerRadius(dpToPx(18));
        resBg.setColor(Color.argb(95, 0, 0, 0));
        resBg.setStroke(1, Color.argb(65, 255, 255, 255));
        scroll.setBackground(resBg);
        scroll.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));

        resultText = new TextView(this);
        resultText.setText("Đáp án sẽ hiển thị tại đây (chạm vào kết quả để tự động Copy).");
        resultText.setTextColor(Color.parseColor("#6EE7B7"));
        resultText.setTextSize(13f);
        scroll.addView(resultText);
        contentLayout.addView(scroll, scrollParams);
        rootLayout.addView(contentLayout, contentParams);

        // Adds the finished tree as a single overlay window. Later edits to params take effect
        // only when passed to WindowManager.updateViewLayout.
        windowManager.addView(rootLayout, params);

        // Setup listeners
        resultText.setOnClickListener(new ButtonClickListener(this, 0));
        minimizeButton.setOnClickListener(new MinimizeClickListener(this, params));
        closeButton.setOnClickListener(new ButtonClickListener(this, 1));
        header.setOnTouchListener(new TouchDragListener(this, params));
        captureButton.setOnClickListener(new ButtonClickListener(this, 2));
        clearButton.setOnClickListener(new ButtonClickListener(this, 3));
        solveButton.setOnClickListener(new ButtonClickListener(this, 4));
    }

    /**
     * applyDimension returns a float and the cast drops the fraction. At density 2.75, 315 dp
     * gives 866.25 and becomes 866 px, and 0 dp stays 0.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * c1 and c2 go through Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse.
     */
    public final Button createGradientButton(String text, String c1, String c2) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(12.5f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor(c1), Color.parseColor(c2)}
        );
        bg.setCornerRadius(dpToPx(16));
        bg.setStroke(1, Color.argb(110, 255, 255, 255));
        button.setBackground(bg);
        return button;
    }

    /**
     * autoSolveAfter is only passed on to DelayedCaptureTask.
     */
    public final void captureScreen(boolean autoSolveAfter) {
        // With three images already held, nothing is scheduled and the panel stays visible.
        if (capturedImages.size() >= 3) {
            Toast.makeText(this, "Đã đạt tối đa 3 ảnh! Hãy bấm Giải Ngay.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Hide the panel so it does not appear in the capture
        rootLayout.setAlpha(0f);

        // The 125 ms delay gives the system time to draw a frame without the panel before the task
        // captures. Nothing in this method restores the alpha.
        mainHandler.postDelayed(new DelayedCaptureTask(this, autoSolveAfter), 125);
    }

    /**
     * Recycles each bitmap still held, skipping null and already-recycled ones. It then empties
     * the list and refreshes the labels, so the counter returns to 0/3.
     */
    public final void clearCapturedImages() {
        for (Bitmap bitmap : capturedImages) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        capturedImages.clear();
        refreshUi();
    }

    public final void submitForSolving() {
        // The hardware check runs before the license check. On either early return the captured
        // images stay in the list, so the user can try again.
        String hwWarning = DeviceUtils.getBypassWarning();
        if (hwWarning != null) {
            resultText.setTextColor(Color.parseColor("#FCA5A5"));
            resultText.setText("🚫 Chống Bypass: " + hwWarning);
            return;
        }

        android.content.SharedPreferences sp = getSharedPreferences("lansaro_prefs", MODE_PRIVATE);
        // Reads the same file and key that MainActivity loads the key from. A missing entry yields
        // the empty default and stops here.
        String license = sp.getString("license", "");
        if (license.isEmpty()) {
            resultText.setTextColor(Color.parseColor("#FCA5A5"));
            resultText.setText("🔑 Chưa có Key kích hoạt! Hãy mở app LansaRo để dán Key.");
            return;
        }

        // The copy holds the same Bitmap objects, so clearing the field list frees no memory. From
        // here clearCapturedImages no longer reaches these bitmaps, and only the solve task holds
        // them.
        ArrayList<Bitmap> imagesToProcess = new ArrayList<>(capturedImages);
        capturedImages.clear();
        // refreshUi rewrites solveButton's text, so it must run before the busy label below, or
        // that label would be overwritten. It never changes solveButton's enabled state, so the
        // disable below stays in place.
        refreshUi();
        solveButton.setEnabled(false);
        solveButton.setText("⏳ Đang ghép ảnh & giải...");
        statusHint.setText("Đang gửi " + imagesToProcess.size() + " ảnh lên máy chủ...");

        // Runs on a new thread so the upload does not block the main thread. SolveTask receives
        // the copied list, the license and a fixed 1.
        new Thread(new SolveTask(this, imagesToProcess, license, 1)).start();
    }

    public final void refreshUi() {
        // The labels follow count. At 0 the counter shows 0/3, clear is disabled and capture reads
        // (1/3). At 2, capture reads (3/3) and solve names 2 images. At 3, capture is disabled.
        int count = capturedImages.size();
        countText.setText(count + "/3 ảnh");
        clearButton.setEnabled(count > 0);
        if (count < 3) {
            captureButton.setEnabled(true);
            captureButton.setText("📸 +Chụp ảnh (" + (count + 1) + "/3)");
        } else {
            captureButton.setEnabled(false);
            captureButton.setText("Đã đủ 3/3 ảnh");
        }
        solveButton.setText(count > 0 ? "⚡ Giải " + count + " ảnh đã chụp" : "⚡ Chụp & Giải Ngay");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Leftover bitmaps are recycled before the panel goes away, since this list is the last
        // reference the service keeps to them.
        clearCapturedImages();
        // rootLayout is nulled after removal so a later pass does not try to remove the same view
        // again.
        if (rootLayout != null && windowManager != null) {
            windowManager.removeView(rootLayout);
            rootLayout = null;
        }
    }
}
