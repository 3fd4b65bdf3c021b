/*
 * Runnable with two roles chosen by type. Type 1 runs off the main thread: it stacks the bitmaps
 * into one image, signs it, POSTs it as JSON to the server's /solve endpoint, and posts a new
 * SolveTask back carrying either the answer (type 2) or an error text (type 3). Types 2 and 3 then
 * update the panel on the main thread. The input images are recycled while stitching, so callers
 * must not use them afterwards.
 */
package app.liquid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import com.lansaro.liquid.FloatingLiquidService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/** Ghép dọc các ảnh đã chụp và gửi lên máy chủ giải. */
public final class SolveTask implements Runnable {
    public final FloatingLiquidService svc;
    public final ArrayList<Bitmap> images;
    public final String text;
    public final int type;

    // Type 1: Ghép ảnh & gọi API /solve (luồng nền), text là license
    // Type 2: Hiện đáp án (text), type 3: hiện lỗi (text) trên luồng chính
    public SolveTask(FloatingLiquidService svc, ArrayList<Bitmap> images, String text, int type) {
        this.svc = svc;
        this.images = images;
        this.text = text;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 1) {
            String result;
            // Starts as an error. Only a successful response that contains an answer switches it
            // to 2.
            int resultType = 3;
            try {
                int width = 0, height = 0;
                for (Bitmap image : images) {
                    // Width is the widest image and height is the sum of heights. For example,
                    // 40x30 and 20x50 give 40x80. An empty list makes createBitmap throw, and the
                    // catch below turns that into an error message.
                    width = Math.max(width, image.getWidth());
                    height += image.getHeight();
                }
                Bitmap stitched = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(stitched);
                int top = 0;
                for (Bitmap image : images) {
                    // Each image is drawn at the left edge below the previous one. A narrower
                    // image leaves the area to its right unpainted.
                    canvas.drawBitmap(image, 0, top, null);
                    top += image.getHeight();
                    // Recycled right after drawing, so each source is freed before compression.
                    image.recycle();
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                stitched.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                stitched.recycle();

                String deviceId = DeviceUtils.getDeviceId(svc);
                long timestamp = System.currentTimeMillis();
                // Twelve hex characters taken from a random UUID with its dashes removed.
                String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                // text is the license here. The same deviceId, timestamp, nonce and signature go
                // into both the headers and the body.
                String sig = DeviceUtils.buildSignature(text, deviceId, timestamp, nonce);
                // The server base URL comes from shared preferences, with a built-in default.
                String server = svc.getSharedPreferences("lansaro_prefs", Context.MODE_PRIVATE).getString("server_url", "http://203.0.113.10:3000");

                HttpURLConnection conn = (HttpURLConnection) new URL(server + "/solve").openConnection();
                conn.setRequestMethod("POST");
                // Allows 15 s to connect and 60 s to wait for the response.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(60000);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("X-TTH-Device-Id", deviceId);
                conn.setRequestProperty("X-TTH-Timestamp", String.valueOf(timestamp));
                conn.setRequestProperty("X-TTH-Nonce", nonce);
                conn.setRequestProperty("X-TTH-Signature", sig);
                conn.setDoOutput(true);

                JSONObject body = new JSONObject();
                body.put("license", text);
                body.put("device_id", deviceId);
                body.put("timestamp", timestamp);
                body.put("nonce", nonce);
                body.put("signature", sig);
                // NO_WRAP keeps the Base64 on one line, so no newlines appear inside the JSON
                // string.
                body.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }

                int code = conn.getResponseCode();
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        code < 400 ? conn.getInputStream() : conn.getErrorStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                // A body that is not JSON throws here and ends in the catch as a connection error.
                JSONObject json = new JSONObject(sb.toString());
                // Success needs both a status below 400 and an answer field. Otherwise the
                // server's message is shown, or a fallback with the code, such as "HTTP 403".
                if (code < 400 && json.has("answer")) {
                    result = json.optString("answer");
                    resultType = 2;
                } else {
                    result = "❌ " + json.optString("message", "Máy chủ từ chối yêu cầu (HTTP " + code + ")");
                }
            } catch (Exception e) {
                result = "❌ Lỗi kết nối máy chủ: " + e.getMessage();
            }
            // Views are only touched from the main thread, so the result is posted there. images
            // is null because the receiving branch never reads it.
            svc.mainHandler.post(new SolveTask(svc, null, result, resultType));

        } else {
            // Green text for an answer, red for an error. The solve button is re-enabled in both
            // cases.
            boolean solved = type == 2;
            svc.resultText.setTextColor(Color.parseColor(solved ? "#6EE7B7" : "#FCA5A5"));
            svc.resultText.setText(text);
            svc.statusHint.setText(solved ? "✓ Đã giải xong! Chạm vào đáp án để Copy." : "Giải thất bại, hãy thử lại.");
            svc.solveButton.setEnabled(true);
            svc.refreshUi();
        }
    }
}
