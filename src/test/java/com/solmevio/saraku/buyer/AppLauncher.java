/*
 * Runs the app the way a user opens it. It starts BackendServer, then follows the launch intent
 * from the manifest through at most three screens, each built from the intent the previous screen
 * started. Each screen is drawn into a PNG under target/screenshots. main wraps the single test in
 * JUnitCore, printing failure traces and exiting with 0 on success and 1 otherwise.
 */
package com.solmevio.saraku.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do: the backend replacement, then the launcher activity from the manifest's
 * launch intent, following each screen it opens; saves a screenshot of each under target/screenshots.
 * Run with `mvn -q test-compile exec:exec@run-app`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started before the first activity is created, so requests made while the
        // screen is created find it.
        backend.BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The loop stops after three screens, or as soon as a screen has started nothing, because
        // getNextStartedActivity then returns null.
        for (int screen = 0; intent != null && screen < 3; screen++) {
            // The intent names its target only by class name. The class is loaded and checked to
            // be an Activity so Robolectric can build it with that same intent.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idling runs work posted during setup before the screenshot is taken, so the picture
            // shows the screen after it has handled that work.
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(activity, screen);
            // Two seconds of fake time let delayed posts run, and these may start the next screen
            // that getNextStartedActivity then picks up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void screenshot(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view was laid out by setup, so its size is the whole window. With a zero width
        // or height createBitmap would throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The name starts with the screen index, so the files sort in visiting order, for example
        // 0-<activity class>.png for the launcher.
        File out = new File("target/screenshots", index + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen " + activity.getClass().getName() + " -> " + out.getAbsolutePath());
    }

    public static void main(String[] args) {
        // JUnitCore runs the test outside any build-tool test phase, so the app can be started as
        // a plain program.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
