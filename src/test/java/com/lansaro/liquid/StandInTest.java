package com.lansaro.liquid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.LicenseServer;
import standin.ShizukuStandIn;

/** The device's id, the refusing licence server stand-in as server_url, and no Shizuku after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected LicenseServer server;
    protected SharedPreferences prefs;

    @Before
    public void startStandIns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server = new LicenseServer();
        prefs = context.getSharedPreferences("lansaro_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("server_url", server.url()).commit();
    }

    @After
    public void stopStandIns() {
        server.stop();
        ShizukuStandIn.stop();
    }

    /** Runs the main looper until work posted from the app's background threads has landed. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
