/*
 * Drives Ca_HomeActivity under Robolectric through its document list, its storage-permission
 * request and the two ways of adding a page, a gallery pick and a camera capture, each of which
 * ends by starting PolygonViewScreen. The private helpers chain together: home builds and sets up
 * the activity, chooser clicks the fab and takes the dialog that appears, choose clicks one of
 * that dialog's buttons and returns the intent started for a result, and pickFromGallery answers
 * that intent with an image file and returns the next activity started. The "count" entry in the
 * "Prefs" shared preferences carries the document number the pick lands in.
 */
package com.example.ayurnew;

import static android.graphics.Color.red;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.activities.Ca_DetailActivity;
import com.example.ayurnew.activities.Ca_HomeActivity;
import com.example.ayurnew.activities.PolygonViewScreen;
import com.example.ayurnew.helper.DBHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class HomeTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so its views, its storage
     * folder and its permission request already exist when a test reads them.
     */
    private static Ca_HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(Ca_HomeActivity.class, intent).setup().get();
    }

    /**
     * getLatestDialog returns the last dialog shown, so this relies on the fab click showing the
     * chooser; otherwise an earlier dialog or null comes back.
     */
    private static Dialog chooser(Ca_HomeActivity home) {
        home.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each getNextStartedActivityForResult call takes one queued start, so the intent returned is
     * the one this click started.
     */
    private static Intent choose(Ca_HomeActivity home, Dialog chooser, int button) {
        chooser.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /**
     * Asserting ACTION_PICK first makes a gallery button that starts something else fail here
     * rather than at the crop-screen checks.
     */
    private static Intent pickFromGallery(Ca_HomeActivity home, Dialog chooser) throws Exception {
        Intent pick = choose(home, chooser, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file sits in DCIM under external storage, outside the app's folders, so a
        // copy found later in IMAGE_DIRECTORY was made by the activity.
        File picked = image(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"), 60, 80, 0, 0, 10, 10);
        // The result carries a file URI in its data, and RESULT_OK is what lets the activity go on
        // to the crop screen.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return next(home);
    }

    @Test
    public void homeListsEverySavedDocumentWithItsThumbnail() throws Exception {
        // Only id 3 gets a database row; the folders for "31" and "4" exist on disk without one,
        // so expecting a single row checks that a bare folder is not listed, and neither is a name
        // that merely starts with "3".
        new DBHelper(RuntimeEnvironment.getApplication()).insertId(3);
        appDir(APP + "3").mkdirs();
        appDir(APP + "31").mkdirs();
        appDir(APP + "4").mkdirs();
        image(appDir("thumbnails/" + APP + "3.jpg"), 20, 20, 0, 0, 5, 5);

        Ca_HomeActivity home = home(new Intent());
        assertEquals(APP, ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertTrue(((LinearLayout) home.findViewById(R.id.layout_AdView)).getChildAt(0) instanceof AdView);
        assertTrue(new File(Environment.getExternalStorageDirectory(), Ca_HomeActivity.IMAGE_DIRECTORY).isDirectory());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        RecyclerView docs = home.findViewById(R.id.rvDocs);
        // The list can fill after setup returns, so the test waits for the row instead of reading
        // the RecyclerView at once.
        waitFor(() -> docs.getChildCount() == 1);
        assertEquals(APP + "3", ((TextView) docs.getChildAt(0).findViewById(R.id.docName)).getText().toString());
        assertNotNull(((ImageView) docs.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable());
        docs.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(Ca_DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The "folder" extra names the tapped document's folder, here APP + "3".
        assertEquals(APP + "3", detail.getStringExtra("folder"));
    }

    @Test
    public void aStorageDenialIsAskedAgainOnlyWhileTheSystemStillAsks() {
        ActivityController<Ca_HomeActivity> controller = Robolectric.buildActivity(Ca_HomeActivity.class).setup();
        Ca_HomeActivity home = controller.get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Holds the request made at startup, so the later checks can tell a new request from the
        // old one.
        Object asked = shadowOf(home).getLastRequestedPermission();
        // A rationale of true means the system would still show its permission prompt, so a denial
        // at this point is asked again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        home.onRequestPermissionsResult(0, storage, denied);
        // Java evaluates arguments from left to right, so the first argument is the startup
        // request and the second is the latest one; asked then points at that new request for the
        // check at the end.
        assertNotSame(asked, asked = shadowOf(home).getLastRequestedPermission());
        // "don't ask again": no more requests, not even on resume
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        home.onRequestPermissionsResult(0, storage, denied);
        // Pausing and resuming covers the onResume path, which must not ask again either.
        controller.pause().resume();
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void aGalleryPickIsStoredAndOpensTheCropScreen() throws Exception {
        Ca_HomeActivity home = home(new Intent());
        Intent crop = pickFromGallery(home, chooser(home));
        assertEquals(PolygonViewScreen.class.getName(), crop.getComponent().getClassName());
        // With no count saved in preferences, the first document is number 1.
        assertEquals(1, crop.getIntExtra("count", 0));
        // The gallery flow passes the stored copy under "imageTest1", while the camera flow at the
        // end of this file reads "imageTest".
        File stored = new File(crop.getStringExtra("imageTest1"));
        assertEquals(Ca_HomeActivity.IMAGE_DIRECTORY, stored.getParentFile().getName());
        assertTrue(stored.isFile());
    }

    @Test
    public void theCountGrowsUnlessHomeWasReopenedForTheSameDocument() throws Exception {
        // commit() writes synchronously, so the activity reads 2 while it is being created.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit().putInt("count", 2).commit();
        // back from the crop screen with count 2: the chooser opens by itself and the pick stays in document 2
        Ca_HomeActivity reopened = home(new Intent().putExtra("count", 2));
        // No fab click happens here, so a visible dialog means the activity opened the chooser
        // itself from the "count" extra.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, pickFromGallery(reopened, ShadowDialog.getLatestDialog()).getIntExtra("count", 0));
        // a new start: the next pick begins document 3
        Ca_HomeActivity home = home(new Intent());
        assertEquals(3, pickFromGallery(home, chooser(home)).getIntExtra("count", 0));
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).getInt("count", 0));
    }

    @Test
    public void aCameraPictureIsCompressedStoredAndOpensTheCropScreen() throws Exception {
        // startActivity resolves implicit intents only to activities that declare
        // CATEGORY_DEFAULT, so this filter gives the camera button's ACTION_IMAGE_CAPTURE intent a
        // target.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        Ca_HomeActivity home = home(new Intent());

        Intent capture = choose(home, chooser(home), R.id.camera);
        // the camera app gets a content URI, and what it writes there is the picture read back
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writing through the content resolver takes the place of the camera app, filling the URI
        // the activity handed out.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            Files.copy(image(appDir("shot.jpg"), 200, 300, 0, 0, 100, 150).toPath(), out);
        }
        // The data intent is null because the picture arrives through EXTRA_OUTPUT and not in the
        // result.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = next(home);
        assertEquals(PolygonViewScreen.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getStringExtra("imageTest")).isFile());
        // the crop screen shows the captured page: its 2 : 3 shape, white top-left and grey bottom-right
        Bitmap shown = shown(crop(crop));
        // The delta of 3 absorbs rounding after any scaling: a 100 by 150 bitmap gives 300 on both
        // sides, and 101 by 150 gives 303 against 300, which still passes.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 2, 3);
        // Both pixel probes sit a few pixels inside the corners, away from the edge pixels.
        assertTrue(red(shown.getPixel(2, 2)) > 240);
        assertEquals(128, red(shown.getPixel(shown.getWidth() - 3, shown.getHeight() - 3)), 10);
    }
}
