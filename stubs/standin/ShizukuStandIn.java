/*
 * Stand-in for Shizuku's server, a privileged process of another app (the host) that can't be had
 * here. The app's real Shizuku client gets its binder through Shizuku.onBinderReceived, as
 * Shizuku's provider hands it over on a device. Permission starts not granted; requestPermission
 * answers as a user tapping Allow, from another thread as a binder call would. newProcess stands
 * in for the device's shell: "screencap -p" prints the PNG file in `screen`, "appops set
 * com.lansaro.liquid SYSTEM_ALERT_WINDOW allow" grants the overlay permission (Robolectric's
 * ShadowSettings), any other command exits with 1. Every command is kept in `commands`.
 */
package standin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import rikka.shizuku.Shizuku;
import rikka.shizuku.ShizukuApiConstants;

public final class ShizukuStandIn extends IShizukuService.Default {

    public static final String DESCRIPTOR = "moe.shizuku.server.IShizukuService";

    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** The PNG file that "screencap -p" prints, chosen by the caller. */
    public volatile File screen;
    public volatile boolean granted;
    private IShizukuApplication application;
    private final File empty;

    /** The client sends attachApplication as a raw transaction; everything else is a local call. */
    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            attachApplication(IShizukuApplication.Stub.asInterface(data.readStrongBinder()), null);
            reply.writeNoException();
            return true;
        }
    };

    public ShizukuStandIn() throws IOException {
        binder.attachInterface(this, DESCRIPTOR);
        empty = File.createTempFile("shell", ".out");
        empty.deleteOnExit();
    }

    /** Hands the binder to the app, as Shizuku's provider does when Shizuku is running. */
    public void handOver() {
        Shizuku.onBinderReceived(binder, "com.lansaro.liquid");
    }

    /** Shizuku stopped: its state in the client is static, so tests call this when they end. */
    public static void stop() {
        Shizuku.onBinderReceived(null, "com.lansaro.liquid");
    }

    @Override
    public void attachApplication(IShizukuApplication app, Bundle args) throws RemoteException {
        application = app;
        Bundle reply = new Bundle();
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION, 13);
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_UID, 2000);
        reply.putBoolean(ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED, granted);
        app.bindApplication(reply);
    }

    @Override
    public boolean checkSelfPermission() {
        return granted;
    }

    @Override
    public void requestPermission(int requestCode) {
        granted = true;
        Bundle result = new Bundle();
        result.putBoolean(ShizukuApiConstants.REQUEST_PERMISSION_REPLY_ALLOWED, true);
        Thread binderThread = new Thread(() -> {
            try {
                application.dispatchRequestPermissionResult(requestCode, result);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        binderThread.start();
        try {
            binderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        String command = cmd[cmd.length - 1];
        commands.add(command);
        if (command.equals("screencap -p")) {
            return new ShellProcess(screen, 0);
        }
        if (command.equals("appops set com.lansaro.liquid SYSTEM_ALERT_WINDOW allow")) {
            ShadowSettings.setCanDrawOverlays(true);
            return new ShellProcess(empty, 0);
        }
        return new ShellProcess(empty, 1);
    }

    /** A finished shell command: its output is a file, its exit code fixed. */
    private final class ShellProcess extends IRemoteProcess.Default {
        private final File output;
        private final int exitCode;
        private final Binder processBinder = new Binder();

        ShellProcess(File output, int exitCode) {
            this.output = output;
            this.exitCode = exitCode;
        }

        @Override
        public ParcelFileDescriptor getInputStream() throws RemoteException {
            return open(output);
        }

        @Override
        public ParcelFileDescriptor getErrorStream() throws RemoteException {
            return open(empty);
        }

        @Override
        public int waitFor() {
            return exitCode;
        }

        @Override
        public int exitValue() {
            return exitCode;
        }

        @Override
        public IBinder asBinder() {
            return processBinder;
        }

        private ParcelFileDescriptor open(File file) throws RemoteException {
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    }
}
