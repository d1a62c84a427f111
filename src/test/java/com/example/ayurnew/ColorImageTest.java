/*
 * Robolectric tests of Ca_ColorImageActivity, the filter screen. Each test writes a 120 x 100 page
 * in one colour with a white band, then opens the screen on it through the "image" extra. pick
 * taps a filter icon and keeps running the looper until the pixel at (10, 10) passes a predicate,
 * because the filtered page can arrive after the click returns. The tests check three things:
 * which icon is tinted, the colour each filter gives, and where submit saves the page, records its
 * path and navigates next.
 */
package com.example.ayurnew;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.example.ayurnew.activities.Ca_ColorImageActivity;
import com.example.ayurnew.activities.Ca_DetailActivity;
import com.example.ayurnew.activities.Ca_ShowImageActivity;
import com.example.ayurnew.helper.DBHelper;

import org.junit.Test;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.IntPredicate;

public class ColorImageTest extends AppTest {
    /**
     * Recreated by open in each test.
     */
    private Ca_ColorImageActivity screen;
    /**
     * The large page view whose drawable the filters replace.
     */
    private ImageView page;

    /** The filter screen on a 120 x 100 page in the given colour, with a white band across the middle. */
    private void open(int color) throws Exception {
        open(color, new Intent());
    }

    private void open(int color, Intent intent) throws Exception {
        OpenCVLoader.initDebug(); // done by the launcher's static block before any later screen
        Bitmap bitmap = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Rows 40 to 59 are white across the full width, so (50, 39) is the last coloured row
        // above the band and (60, 50) lies inside it.
        for (int x = 0; x < 120; x++) for (int y = 40; y < 60; y++) bitmap.setPixel(x, y, Color.WHITE);
        // The scratch folder that the screen empties after a save. PNG bytes keep the colours
        // exact even though the name ends in .jpg, since BitmapFactory decodes by content.
        File file = new File(Environment.getExternalStorageDirectory(), "ImageScalling/count.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs create, start and resume, so the first filter has already been applied when
        // this returns.
        screen = Robolectric.buildActivity(Ca_ColorImageActivity.class, intent.putExtra("image", file.getPath())).setup().get();
        page = screen.findViewById(R.id.img11);
    }

    /** Taps a filter; answers the colour that the page then shows at (10, 10) once it is wanted. */
    private int pick(int id, IntPredicate wanted) throws Exception {
        screen.findViewById(id).performClick();
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                && wanted.test(((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(10, 10)));
        // The tapped icon must now carry a colour filter, which is how the screen marks the
        // selected filter.
        assertNotNull(((ImageView) screen.findViewById(id)).getDrawable().getColorFilter());
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void opensInBlackAndWhiteWithItsIconTinted() throws Exception {
        open(Color.rgb(150, 150, 150));
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // Samples every ninth pixel in the left 100 x 100 area. After B&W each sample must be pure
        // black or pure white.
        for (int x = 0; x < 100; x += 9) for (int y = 0; y < 100; y += 9) {
            int c = shown.getPixel(x, y);
            assertTrue(c == Color.BLACK || c == Color.WHITE);
        }
        // Grey 150 above the band turns black, so the threshold falls between 150 and 255.
        assertEquals(Color.BLACK, shown.getPixel(50, 39));
        assertNotNull(((ImageView) screen.findViewById(R.id.myImageViewBW)).getDrawable().getColorFilter());
        for (int id : new int[]{R.id.myImageViewEnhance, R.id.myImageViewGray, R.id.myImageViewLighten, R.id.myImageViewNormal}) {
            assertNull(((ImageView) screen.findViewById(id)).getDrawable().getColorFilter());
        }
    }

    @Test
    public void greyLightenNormalAndEnhanceShowTheirOwnPage() throws Exception {
        open(Color.rgb(200, 40, 40));
        // From red 200 and green 40, grey must have three equal channels that lie strictly between
        // the two source values.
        int grey = pick(R.id.myImageViewGray, c -> red(c) == green(c) && green(c) == blue(c) && red(c) > 40 && red(c) < 200);
        // Choosing grey removes the B&W tint, so only one icon is tinted at a time.
        assertNull(((ImageView) screen.findViewById(R.id.myImageViewBW)).getDrawable().getColorFilter());

        int lighter = pick(R.id.myImageViewLighten, c -> red(c) > 240);
        // Lighten adds 0x33 (51) per channel: green 40 becomes 91, and red 200 becomes 251, which
        // passes the red > 240 wait.
        assertEquals(40 + 0x33, green(lighter), 3);

        // Normal brings back the source colour: red about 200 and green about 40, within 3.
        int normal = pick(R.id.myImageViewNormal, c -> red(c) > 190 && red(c) < 210);
        assertEquals(40, green(normal), 3);
        assertNull(((ImageView) screen.findViewById(R.id.myImageViewGray)).getDrawable().getColorFilter());

        // RenderScript computes nothing here: only that its result replaces the page is checked
        pick(R.id.myImageViewEnhance, c -> c != normal);
        assertNull(((ImageView) screen.findViewById(R.id.myImageViewNormal)).getDrawable().getColorFilter());
    }

    @Test
    public void submitSavesTheNewDocumentsPageAndItsPath() throws Exception {
        // A stored count of 2 makes the new document AyurScan2, as the asserts below show.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit().putInt("count", 2).commit();
        // A page of another document, which the save must leave in place.
        File otherDocument = pages(APP + "1", 1)[0];
        open(Color.GRAY);
        screen.findViewById(R.id.submit).performClick();

        Intent next = next(screen);
        assertEquals(Ca_ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(APP + "2", next.getStringExtra("directory_name"));
        File[] pages = appDir(APP + "2").listFiles();
        assertEquals(1, pages.length);
        // DBHelper lists the single saved path under document number 2.
        assertEquals(Arrays.asList(pages[0].getPath()), new DBHelper(screen).getAllPath(2));
        // the saved page is the B&W page at its own size: the white band stays white, the rest black or white
        Bitmap saved = BitmapFactory.decodeFile(pages[0].getPath());
        assertEquals(120, saved.getWidth());
        // (60, 50) is inside the band, so it must stay white after B&W.
        assertTrue(red(saved.getPixel(60, 50)) > 215);
        for (int x = 0; x < 120; x += 7) for (int y = 0; y < 100; y += 7) {
            assertTrue(red(saved.getPixel(x, y)) < 40 || red(saved.getPixel(x, y)) > 215);
        }
        // The save leaves one compressed copy in ImageCompressor and an empty scratch folder.
        assertEquals(1, new File(screen.getExternalCacheDir(), "ImageCompressor").list().length);
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "ImageScalling").list().length);
        assertTrue(otherDocument.exists());
    }

    @Test
    public void anEditedDocumentGetsThePageAndOpensAgain() throws Exception {
        // In the edit flow the target folder comes from the "folderName" preference, not from the
        // count.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit().putString("folderName", APP + "5").commit();
        open(Color.GRAY, new Intent().putExtra("edit", "edit"));
        screen.findViewById(R.id.submit).performClick();

        Intent next = next(screen);
        assertEquals(Ca_DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(APP + "5", next.getStringExtra("folder"));
        // The page is added to that existing document's folder.
        assertEquals(1, appDir(APP + "5").list().length);
    }
}
