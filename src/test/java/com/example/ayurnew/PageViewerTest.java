/*
 * Runs Ca_ImageActivity over three pages of document 3. open creates the files, wraps each path in
 * a Ca_DetailItem and passes them with "mItems", "position" and "folder". delete clicks the delete
 * control and takes the dialog that appears as an androidx AlertDialog. The tests check the "n /
 * 3" toast shown for each page, the back control, and that deletion happens only after it is
 * confirmed.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.example.ayurnew.activities.Ca_ImageActivity;
import com.example.ayurnew.models.Ca_DetailItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Ca_ImageActivity on the three pages of document 3. */
public class PageViewerTest extends AppTest {
    private File[] files;
    private Ca_ImageActivity screen;

    /**
     * Sets files and screen, which the tests read afterwards.
     */
    private void open(int position) throws Exception {
        files = pages(APP + "3", 3);
        ArrayList<Ca_DetailItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new Ca_DetailItem(file.getPath()));
        }
        Intent intent = new Intent().putExtra("mItems", items).putExtra("position", position).putExtra("folder", APP + "3");
        screen = Robolectric.buildActivity(Ca_ImageActivity.class, intent).setup().get();
    }

    private AlertDialog delete() {
        screen.findViewById(R.id.delete).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipesThroughThePagesTellingWhichIsShown() throws Exception {
        open(0);
        assertEquals(APP + "3", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // Position 0 is shown as "1 / 3": the count starts at one.
        assertEquals("1 / 3", ShadowToast.getTextOfLatestToast());
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Moving to index 2 shows "3 / 3", so the toast follows each change of page.
        assertEquals("3 / 3", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteRemovesTheShownPageOnlyWhenConfirmed() throws Exception {
        // Opening at position 1 means the page shown is files[1], the one a confirmed delete must
        // remove.
        open(1);
        AlertDialog dialog = delete();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(files[1].exists());
        assertFalse(screen.isFinishing());

        // A fresh dialog is opened, since the first one was dismissed.
        delete().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file can disappear after the click returns, so the test waits for it.
        waitFor(() -> !files[1].exists());
        assertTrue(files[0].exists() && files[2].exists());
        assertTrue(screen.isFinishing());
    }
}
