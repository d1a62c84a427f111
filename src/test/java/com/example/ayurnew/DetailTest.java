/*
 * Robolectric tests of Ca_DetailActivity on document AyurScan3. open writes n pages of 60 x 80
 * plus an empty Notes.pdf, starts the screen with "folder", and waits for the grid to hold n items
 * with more than one cell laid out. The tests cover the title and page taps, a gallery pick that
 * leads to cropping in the edit flow, the 20-page limit, the rename dialog, a save that rebuilds
 * the PDF and clears the compressor cache, and a build that fails and keeps the old PDF.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.activities.Ca_DetailActivity;
import com.example.ayurnew.activities.Ca_HomeActivity;
import com.example.ayurnew.activities.Ca_ImageActivity;
import com.example.ayurnew.activities.PolygonViewScreen;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Ca_DetailActivity on saved document 3: its pages and Notes.pdf. */
public class DetailTest extends AppTest {
    private static final String FOLDER = APP + "3";
    private Ca_DetailActivity screen;
    private RecyclerView grid;

    private void open(int pageCount) throws Exception {
        pages(FOLDER, pageCount);
        appDir(FOLDER + "/Notes.pdf").createNewFile();
        screen = Robolectric.buildActivity(Ca_DetailActivity.class, new Intent().putExtra("folder", FOLDER)).setup().get();
        grid = screen.findViewById(R.id.rvPics);
        // At least two laid-out children are needed because a test clicks child 1.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == pageCount && grid.getChildCount() > 1);
    }

    private Dialog rename() {
        screen.findViewById(R.id.rename).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensWithThePdfsNameAndItsPages() throws Exception {
        open(2);
        // The title is the PDF's file name without ".pdf".
        assertEquals("Notes", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Ca_ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Child 1 is the second page. The folder arrives under "folder", the key that
        // Ca_DetailAdapter's public constructor sets.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(FOLDER, viewer.getStringExtra("folder"));
    }

    @Test
    public void aGalleryPageIsCroppedForThisDocument() throws Exception {
        open(2);
        screen.findViewById(R.id.fab_gallery).performClick();
        // The pick is started for a result. receiveResult then returns a file URI, whose path is
        // used directly.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = image(appDir("picked.jpg"), 60, 80, 0, 0, 10, 10);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = next(screen);
        assertEquals(PolygonViewScreen.class.getName(), crop.getComponent().getClassName());
        assertEquals("edit", crop.getStringExtra("edit"));
        assertEquals(FOLDER, crop.getStringExtra("folder"));
        assertTrue(new File(crop.getStringExtra("imageTest1")).isFile());
        // The same preference that the filter screen's edit flow reads as its target folder.
        assertEquals(FOLDER, screen.getSharedPreferences("Prefs", 0).getString("folderName", ""));
    }

    @Test
    public void aFullDocumentTakesNoMorePages() throws Exception {
        // Twenty pages is the limit, and the add buttons hide at once.
        open(20);
        assertEquals(View.GONE, screen.findViewById(R.id.gallery_cam_layout).getVisibility());
        rename().findViewById(R.id.ok).performClick(); // the limit still counts this folder after a rename
        screen.findViewById(R.id.fab_gallery).performClick();
        // At the limit no picker starts, and a toast explains why.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("Can't save image,You reach at end of limit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRenamesThePdfAndCancelKeepsIt() throws Exception {
        open(2);
        Dialog dialog = rename();
        assertEquals("Notes", ((EditText) dialog.findViewById(R.id.etPDFName)).getText().toString());
        // Cancel dismisses the dialog and leaves the file unchanged.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(appDir(FOLDER + "/Notes.pdf").exists());

        dialog = rename();
        ((EditText) dialog.findViewById(R.id.etPDFName)).setText("Trip");
        // OK renames the file on disk and updates the title.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(appDir(FOLDER + "/Trip.pdf").exists());
        assertFalse(appDir(FOLDER + "/Notes.pdf").exists());
        assertEquals("Trip", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void saveRewritesThePdfWithThePagesAndClearsTheCompressorCache() throws Exception {
        open(3);
        File cache = new File(screen.getExternalCacheDir(), "ImageCompressor");
        // A leftover file in the compressor cache. After the save the whole folder must be gone.
        image(new File(cache, "1.jpg"), 10, 10, 0, 0, 1, 1);
        screen.findViewById(R.id.fab).performClick();

        Intent home = next(screen);
        assertEquals(Ca_HomeActivity.class.getName(), home.getComponent().getClassName());
        // The PDF is rebuilt with one page per image, three here.
        assertEquals(3, new PdfReader(appDir(FOLDER + "/Notes.pdf").getPath()).getNumberOfPages());
        assertFalse(cache.exists());
    }

    @Test
    public void aPdfThatCannotBeMadeKeepsTheOldOneAndTheScreen() throws Exception {
        open(2);
        // A marker for the old PDF, and an unreadable page 2 that makes the build fail.
        Files.write(appDir(FOLDER + "/Notes.pdf").toPath(), "old".getBytes());
        Files.write(appDir(FOLDER + "/2.jpg").toPath(), "no image".getBytes());
        screen.findViewById(R.id.fab).performClick();
        // The failure toast appears only after the background work, so the test waits for it.
        waitFor(() -> "Can't save PDF".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("old", new String(Files.readAllBytes(appDir(FOLDER + "/Notes.pdf").toPath())));
        // No home screen is started after a failure.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
