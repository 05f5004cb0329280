/*
 * Logs in one account, starts MainActivity, lays its window out at a fixed 540 by 960 pixels,
 * draws it into a bitmap and saves that as a PNG.
 */
package com.jv.materialfalcon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jv.materialfalcon.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): App and MainActivity under Robolectric against the stand-in
 * servers, with one account logged in; writes a screenshot of the main screen and prints its path.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenshot extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Logging in first means the main screen starts with an account.
        login("alice");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 540 by 960, matching the bitmap, so layout and
        // drawing do not depend on the device configuration.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; making it absolute gives a full path to
        // print.
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file);
    }
}
