/*
 * Runs one of three tasks chosen by type: 0 sends a signed license check to the server and then
 * asks for key info, 1 shows the result on the activity, and any other value adds a captured frame
 * to the floating service. Type 0 does network work and hands its result to the activity's main
 * handler as a type 1 job carrying the same extraBool. The ctx and extra fields are cast to
 * whatever the chosen branch expects, so a mismatched type and payload throws ClassCastException.
 */
package app.liquid.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.lansaro.liquid.FloatingLiquidService;
import com.lansaro.liquid.MainActivity;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Gộp Lambda Runnables của MainActivity & FloatingLiquidService */
public final class BackgroundJob implements Runnable {
    /**
     * Picks the branch in run: 0 for the license check, 1 for the license UI update, and any other
     * value for frame capture.
     */
    public final int type; 
    public final Object ctx; 
    public final Object extra; 
    /**
     * For types 0 and 1 it decides whether the success toast is shown; for frame capture it
     * decides whether solving starts right away.
     */
    public final boolean extraBool;

    // Type 0: Gọi API activate key
    // Type 1: Cập nhật UI activate key
    // Còn lại: Xử lý ảnh chụp màn hình
    public BackgroundJob(Object ctx, Object extra, boolean extraBool, int type) {
        this.type = type; 
        this.ctx = ctx; 
        this.extra = extra; 
        this.extraBool = extraBool;
    }

    @Override
    public final void run() {
        if (type == 0) { // activateLicenseBackground
            MainActivity act = (MainActivity)ctx; 
            String license = (String)extra; 
            Handler handler = act.mainHandler;
            String deviceId = DeviceUtils.getDeviceId(act); 
            long timestamp = System.currentTimeMillis(); 
            // Takes a random UUID, drops its dashes to get 32 hex characters, and keeps the first
            // 12.
            String nonce = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            // The same license, device id, timestamp, nonce and signature are sent both as X-TTH
            // headers and in the JSON body.
            String sig = DeviceUtils.buildSignature(license, deviceId, timestamp, nonce);
            // The server base URL comes from the saved prefs and falls back to the built-in
            // default when none is stored.
            String server = act.getSharedPreferences("lansaro_prefs", 0).getString("server_url", "http://203.0.113.10:3000");
            
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(server + "/verify-key").openConnection();
                conn.setRequestMethod("POST"); 
                conn.setConnectTimeout(10000); 
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); 
                conn.setRequestProperty("X-TTH-Device-Id", deviceId);
                conn.setRequestProperty("X-TTH-Timestamp", String.valueOf(timestamp)); 
                conn.setRequestProperty("X-TTH-Nonce", nonce); 
                conn.setRequestProperty("X-TTH-Signature", sig); 
                conn.setDoOutput(true);
                
                org.json.JSONObject body = new org.json.JSONObject();
                body.put("license", license); 
                body.put("device_id", deviceId); 
                body.put("timestamp", timestamp); 
                body.put("nonce", nonce); 
                body.put("signature", sig);
                
                try (java.io.OutputStream os = conn.getOutputStream()) { 
                    os.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)); 
                }
                
                int code = conn.getResponseCode(); 
                // For status 400 and above the error stream is read, so a rejection body can still
                // be parsed for its message.
                BufferedReader reader = new BufferedReader(new java.io.InputStreamReader(
                    code < 400 ? conn.getInputStream() : conn.getErrorStream(), java.nio.charset.StandardCharsets.UTF_8
                )); 
                StringBuilder sb = new StringBuilder(); 
                
                String line; 
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                
                org.json.JSONObject json = new org.json.JSONObject(sb.toString());
                // Returns early only when the body has "valid" set explicitly to false; a body
                // without "valid", or any exception caught below, carries on to saving the key.
                if (json.has("valid") && !json.optBoolean("valid", true)) { 
                    String errMsg = json.optString("message", "❌ Key không hợp lệ hoặc đã gắn với máy khác!"); 
                    // Posts the server's message, or the default text, with code 5; no type 1 job
                    // is posted on this path.
                    handler.post(new MessageTask(act, 5, errMsg)); 
                    return; 
                }
            } catch (Exception ignored) { 
            } 
            
            // Lưu key vào máy
            act.getSharedPreferences("lansaro_prefs", 0).edit().putString("license", license).apply(); 
            String msgSuccess = "✓ Đã lưu & kích hoạt Key: " + license; 
            
            try {
                // The license is URI-encoded so that characters such as & or spaces cannot break
                // the query string.
                HttpURLConnection infoConn = (HttpURLConnection) new URL(server + "/key-info?license=" + Uri.encode(license)).openConnection(); 
                infoConn.setConnectTimeout(8000); 
                BufferedReader infoReader = new BufferedReader(new java.io.InputStreamReader(infoConn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)); 
                StringBuilder infoSb = new StringBuilder(); 
                
                String infoLine; 
                while ((infoLine = infoReader.readLine()) != null) {
                    infoSb.append(infoLine);
                }
                
                org.json.JSONObject info = new org.json.JSONObject(infoSb.toString());
                // An active key shows usesRemaining, or VIP when that field is absent; an inactive
                // key with a message shows that message; anything else, including a failed
                // request, keeps the saved-key text.
                if (info.optBoolean("active", false)) {
                    msgSuccess = "✓ Key đang hoạt động — Còn lại: " + info.optString("usesRemaining", "VIP") + " lượt";
                } else if (info.has("message")) { 
                    msgSuccess = "\u26a0\ufe0f " + info.optString("message"); 
                }
            } catch (Exception ignored) { 
            } 
            
            // Hands the final text to the main handler as a type 1 job so the views are changed
            // there.
            handler.post(new BackgroundJob(act, msgSuccess, extraBool, 1));

        } else if (type == 1) { // updateLicenseUI
            MainActivity act = (MainActivity)ctx; 
            String statusMsg = (String)extra; 
            // Re-enables the button and puts back its normal label.
            act.activateButton.setEnabled(true); 
            act.activateButton.setText("🔑 Kích Hoạt & Khóa Thiết Bị"); 
            act.licenseStatus.setText(statusMsg); 
            
            if (extraBool) {
                Toast.makeText(act, "✓ Đã kích hoạt Key!", Toast.LENGTH_SHORT).show();
            }

        } else { // onFrameCaptured
            ServiceHolder holder = (ServiceHolder)ctx; 
            Bitmap currentFrame = (Bitmap)extra; 
            FloatingLiquidService svc = (FloatingLiquidService) holder.service; 
            
            svc.rootLayout.setAlpha(1.0f); 
            svc.capturedImages.add(currentFrame); 
            svc.refreshUi(); 
            
            // When extraBool is true the frames go straight to solving; otherwise the hint shows
            // the count out of 3, so a second capture reads 2/3.
            if (extraBool) {
                svc.submitForSolving();
            } else {
                svc.statusHint.setText("✓ Đã chụp ảnh " + svc.capturedImages.size() + "/3. Vuốt xuống để chụp tiếp hoặc bấm Giải Ngay!");
            }
        }
    }
}
