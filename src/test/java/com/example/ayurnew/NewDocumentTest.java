/*
 * Exercises Ca_ShowImageActivity, the page grid of document 3. open saves count 3 in preferences,
 * creates the pages and records each path under id 3 through insertPath, starts the screen with
 * "directory_name", and waits until the adapter holds pageCount items and more than one row is
 * laid out. The tests then tap a page, hit the limit on the gallery button, save the pages as a
 * PDF, and try a save that fails.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.activities.Ca_HomeActivity;
import com.example.ayurnew.activities.Ca_ImageActivity;
import com.example.ayurnew.activities.Ca_ShowImageActivity;
import com.example.ayurnew.helper.DBHelper;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Ca_ShowImageActivity: the pages of document 3, saved so far under count 3. */
public class NewDocumentTest extends AppTest {
    /**
     * Set by open for the test that called it.
     */
    private Ca_ShowImageActivity screen;
    private RecyclerView grid;

    private void open(int pageCount) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit().putInt("count", 3).commit();
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        for (File page : pages(APP + "3", pageCount)) {
            helper.insertPath(3, page.getPath());
        }
        screen = Robolectric.buildActivity(Ca_ShowImageActivity.class, new Intent().putExtra("directory_name", APP + "3")).setup().get();
        grid = screen.findViewById(R.id.rvPics);
        // Waiting for more than one child guarantees getChildAt(1) exists for the tap test.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == pageCount && grid.getChildCount() > 1);
    }

    @Test
    public void showsTheDocumentsPagesAndATapOpensThatPage() throws Exception {
        open(2);
        // The second child maps to position 1, which must reach the viewer unchanged.
        grid.getChildAt(1).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Ca_ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives every page in "mItems", not only the tapped one.
        assertEquals(2, ((ArrayList<?>) viewer.getSerializableExtra("mItems")).size());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(APP + "3", viewer.getStringExtra("directory"));
    }

    @Test
    public void pagesCanBeAddedOnlyWhileTheFolderHoldsFewerThan21Entries() throws Exception {
        // With 20 pages the gallery button still starts an ACTION_PICK.
        open(20);
        screen.findViewById(R.id.fab_gallery).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // Bringing the folder to 21 pages makes the same click start nothing and show the limit
        // toast.
        pages(APP + "3", 21);
        screen.findViewById(R.id.fab_gallery).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("Can't save image,You reach at end of limit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsPdfWritesOnePagePerImageAndListsTheDocument() throws Exception {
        open(2);
        screen.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etPDFName);
        // The name field starts out as the folder's name, which is also the file name used when
        // nobody changes it.
        assertEquals(APP + "3", name.getText().toString());
        name.setText("Notes");
        dialog.findViewById(R.id.ok).performClick();

        Intent home = next(screen);
        assertEquals(Ca_HomeActivity.class.getName(), home.getComponent().getClassName());
        // Two images give a PDF with two pages, written inside the document's own folder under the
        // name typed in.
        assertEquals(2, new PdfReader(appDir(APP + "3/Notes.pdf").getPath()).getNumberOfPages());
        // Saving is what adds id 3 to the database's list of documents.
        assertEquals(3, (int) new DBHelper(screen).getAllIds().get(0));
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPdfThatCannotBeMadeIsNeitherWrittenNorListed() throws Exception {
        open(2);
        // Replacing a page with bytes that are not an image makes the PDF fail.
        Files.write(appDir(APP + "3/2.jpg").toPath(), "no image".getBytes());
        screen.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The failure toast can arrive after the click returns, so the test waits for it.
        waitFor(() -> "Can't save PDF".equals(ShadowToast.getTextOfLatestToast()));
        // The name was left unchanged, so the file checked for is the default APP + "3" + ".pdf".
        assertFalse(appDir(APP + "3/" + APP + "3.pdf").exists());
        assertTrue(new DBHelper(screen).getAllIds().isEmpty());
        assertFalse(screen.isFinishing());
    }
}
