package com.example.ayurnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.ayurnew.activities.PolygonViewScreen;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: real pixels, the app's folders, test images and waiting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static final String APP = "AyurScan";

    static File appDir(String child) {
        return new File(Environment.getExternalStorageDirectory(), APP + "/" + child);
    }

    /** A grey w x h JPEG with a white rectangle from (left, top) to (right, bottom). */
    static File image(File file, int w, int h, int left, int top, int right, int bottom) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(left, top, right, bottom, white);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** n pages 1.jpg, 2.jpg ... of 60 x 80 in the document folder. */
    static File[] pages(String folder, int n) throws Exception {
        File[] pages = new File[n];
        for (int i = 0; i < n; i++) {
            pages[i] = image(appDir(folder + "/" + (i + 1) + ".jpg"), 60, 80, 0, 0, 10, 10);
        }
        return pages;
    }

    /** Runs the main looper, letting background tasks work, until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 1000 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    /** The crop screen that the intent opens, once its corner handles show. */
    static PolygonViewScreen crop(Intent intent) throws InterruptedException {
        PolygonViewScreen screen = Robolectric.buildActivity(PolygonViewScreen.class, intent).setup().get();
        waitFor(() -> screen.polygonView.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The image that the crop screen shows. */
    static Bitmap shown(PolygonViewScreen screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img1)).getDrawable()).getBitmap();
    }

    /** Waits for the next activity that the given one starts. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
