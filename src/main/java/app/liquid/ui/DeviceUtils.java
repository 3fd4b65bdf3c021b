/*
 * Static helpers that hash the device's ANDROID_ID, build the request signature as a SHA-256 hex
 * string, and report whether one named framework class can be loaded.
 */
package app.liquid.ui;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Mã thiết bị, chữ ký yêu cầu gửi máy chủ và kiểm tra chống Bypass. */
public abstract class DeviceUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 12 ký tự đầu (in hoa) của SHA-256 mã thiết bị. */
    public static String getHardwareCode(Context context) {
        // sha256Hex always returns 64 characters, so substring(0, 12) is in range. Locale.ROOT
        // keeps upper-casing independent of the device language.
        return sha256Hex(getDeviceId(context)).substring(0, 12).toUpperCase(Locale.ROOT);
    }

    /** SHA-256 (hex) của license|deviceId|timestamp|nonce. */
    public static String buildSignature(String license, String deviceId, long timestamp, String nonce) {
        // Any change to the field order or the "|" separator changes every signature. The
        // timestamp is written in decimal.
        return sha256Hex(license + "|" + deviceId + "|" + timestamp + "|" + nonce);
    }

    /** <code>null</code> nếu sạch; cảnh báo nếu nạp được lớp cầu nối của Xposed. */
    public static String getBypassWarning() {
        try {
            // Only whether the class loads is checked. Any other Throwable from Class.forName
            // propagates to the caller.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return "Phát hiện Xposed Framework trên thiết bị! Hãy gỡ bỏ để tiếp tục.";
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes exactly two lowercase hex digits, so 32 digest bytes give 64
                // characters. For example, byte -1 gives "ff" and byte 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
