package com.calvenix.country;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calvenix.utils.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts stubs/server once per test JVM and points the app's server setting at it. */
public final class TestSupport {

    private static String url;

    private TestSupport() {
    }

    public static synchronized String serverUrl() throws Exception {
        if (url == null) {
            Process p = new ProcessBuilder("bash", "stubs/server/run.sh", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            url = "http://127.0.0.1:" + line.substring("PORT=".length()) + "/";
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        }
        return url;
    }

    /** Sets the server address as SettingActivity would and lets the media player know the server's songs. */
    public static Context useServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new SessionManager(ctx).setServerUrl(serverUrl());
        new SessionManager(ctx);
        for (int i = 1; i <= 40; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "audio/" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return ctx;
    }

    /** Runs the main looper until cond holds (AsyncTasks finish on real threads). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached in 10 s");
    }
}
