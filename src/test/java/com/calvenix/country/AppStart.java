/*
 * Drives the app through its launch path under Robolectric on a fixed phone-sized screen. The
 * splash screen is built and given main-looper time, the activity it asked for is built from its
 * intent, and the test waits until the home layout is visible. Service starts the app requested
 * are then run by hand. Finally the visible text of the window is printed depth-first and, where
 * native graphics can draw, the window is saved as a PNG.
 */
package com.calvenix.country;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): launches the app as a phone would and prints the screen; not part of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.useServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calvenix.country", SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Runs every main-looper task due within the next two simulated seconds, so the splash
        // screen has time to start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity m = main.get();
        TestSupport.waitFor(() -> m.findViewById(R.id.ll_home) != null
                && m.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        // PlayerService starts as the system would start it, so the player panel shows the song
        Intent service;
        // Drains the queue of requested service starts: each one is created and started with start
        // id 1, and the loop ends when the shadow returns null.
        while ((service = shadowOf(m.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(PlayerService.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View root = m.getWindow().getDecorView();
        System.out.println("== " + m.getSupportActionBar().getTitle() + " ==");
        print(root);
        try {
            // Any failure in creating, drawing or writing the bitmap, including one caused by
            // missing native graphics, is caught below and only reported, so the run still
            // finishes.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        } catch (Throwable e) {
            System.out.println("no screenshot written (native graphics not available: " + e + ")");
        }
        // Both activities are torn down in lifecycle order.
        main.pause().stop().destroy();
        splash.pause().stop().destroy();
    }

    private static void print(View v) {
        // Only text that is shown and has some area on screen is printed, and empty text is
        // skipped.
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
