/*
 * Launches SplashScreen with the server from StandInSetup, follows the intent it starts into
 * MainActivity, prints every visible text, and draws the window to target/app-start.png. The main
 * looper is pumped until Prefs reports the server call, then idled two more seconds so delayed UI
 * work has settled before the texts and the screenshot are taken.
 */
package com.km.cartooncamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.cartoon.media.Prefs;

/**
 * The start command (see README): launches SplashScreen with the stand-in server running, follows
 * it into MainActivity, prints the texts the screen shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInSetup.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Robolectric only records the activity SplashScreen starts, so MainActivity is built by
        // hand from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen started " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Up to 100 rounds of 50 ms, five seconds in all; if the flag is never set, the run
        // carries on anyway.
        for (int i = 0; i < 100 && !Prefs.isServerCall(main); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = main.getWindow().getDecorView();
        System.out.println("MainActivity shows:");
        printTexts(root);
        // The bitmap takes its size from the laid-out decor view, which follows the @Config
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        Helpers.write(bitmap, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews, and subclasses such as buttons, with non-empty text are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
