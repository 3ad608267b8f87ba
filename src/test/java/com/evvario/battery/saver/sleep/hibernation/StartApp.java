/*
 * Runs the real activities with four installed apps: two user apps with the push permission, one
 * user app without it and one system app. Because firstStart is left unset, the first-start
 * selection chooses Mail and Chat for the hibernate card. Each screen's decor view is then drawn
 * into a bitmap by hand and written out as a PNG.
 */
package com.evvario.battery.saver.sleep.hibernation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on Robolectric's device and saves its two screens as PNGs under target/: the
 * main screen, then the app list that the hibernate card's settings button opens. Not a test:
 * run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.installApp("com.example.mail", "Mail", false, true);
        Device.installApp("com.example.chat", "Chat", false, true);
        Device.installApp("com.example.notes", "Notes", false, false);
        Device.installApp("com.example.phone", "Phone", true, false);

        // setup() runs create, start and resume, so onResume has built the cards before the clock
        // is advanced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the CPU card shows its first frequency after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main, "main-screen.png");

        // The click only records the intent, so the list screen is built from that intent
        // explicitly.
        main.findViewById(R.id.settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        save(Robolectric.buildActivity(ListActivity.class, next).setup().get(), "app-list.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Measuring and laying out at exactly the screen size makes the bitmap cover the whole
        // screen: 360 × 640 dp at xhdpi is 720 × 1280 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there; PNG
        // is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name);
    }
}
