/*
 * Checks DBHelper, Utils.calculateInSampleSize and ImageCompressTask directly, without starting a
 * screen. task builds an ImageCompressTask whose listener stores its result in completed or
 * failed. getCompressPath does the work on the calling thread, but the callback is posted to the
 * main looper, so those fields stay null until the looper is idled.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.example.ayurnew.helper.DBHelper;
import com.example.ayurnew.helper.IImageCompressTaskListener;
import com.example.ayurnew.helper.ImageCompressTask;
import com.example.ayurnew.models.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by onComplete and onError; each test starts with both null.
     */
    private List<File> completed;
    private Throwable failed;

    private ImageCompressTask task(String path) {
        return new ImageCompressTask(app, path, new IImageCompressTaskListener() {
            @Override
            public void onComplete(List<File> compressed) {
                completed = compressed;
            }

            @Override
            public void onError(Throwable error) {
                failed = error;
            }
        });
    }

    @Test
    public void dbKeepsDocumentIdsAndEachDocumentsPagePathsApart() {
        DBHelper helper = new DBHelper(app);
        // An empty database gives empty lists, not null.
        assertEquals(Collections.emptyList(), helper.getAllIds());
        assertEquals(Collections.emptyList(), helper.getAllPath(1));
        assertTrue(helper.insertId(1));
        helper.insertId(2);
        helper.insertPath(1, "/a/1.jpg");
        helper.insertPath(2, "/b/1.jpg");
        helper.insertPath(1, "/a/2.jpg");
        // Ids come back in the order they were inserted.
        assertEquals(Arrays.asList(1, 2), helper.getAllIds());
        // Only the paths of document 1 come back, in insertion order; "/b/1.jpg" belongs to
        // document 2.
        assertEquals(Arrays.asList("/a/1.jpg", "/a/2.jpg"), helper.getAllPath(1));
    }

    @Test
    public void inSampleSizeIsTheLargestPowerOfTwoKeepingTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000 by 3000 divided by 4 is 1000 by 750, still at least 1000 by 700, while dividing by
        // 8 gives 500 by 375, which is too small, so the answer is 4.
        assertEquals(4, Utils.calculateInSampleSize(options, 1000, 700));
        // A requested height of 751 rules out 4, since 3000 divided by 4 is 750, so the answer is
        // 2.
        assertEquals(2, Utils.calculateInSampleSize(options, 1000, 751));
        // Requesting the full width of 4000 allows no reduction at all.
        assertEquals(1, Utils.calculateInSampleSize(options, 4000, 100));
    }

    @Test
    public void compressTaskReturnsTheCompressedPathAndPostsOnComplete() throws Exception {
        File source = image(appDir("page.jpg"), 60, 80, 0, 0, 10, 10);
        String path = task(source.getPath()).getCompressPath();
        // The copy goes to ImageCompressor in the external cache and keeps the source file's name.
        assertEquals(new File(app.getExternalCacheDir(), "ImageCompressor/page.jpg").getPath(), path);
        assertEquals(80, BitmapFactory.decodeFile(path).getHeight());
        // The callback has only been posted, not yet run.
        assertNull(completed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, completed.get(0).getPath());
        assertNull(failed);
    }

    @Test
    public void compressTaskPostsOnErrorForWhatIsNoImage() throws Exception {
        // An empty .txt file cannot be decoded as an image.
        File text = appDir("notes.txt");
        text.getParentFile().mkdirs();
        text.createNewFile();
        assertNull(task(text.getPath()).getCompressPath());
        shadowOf(Looper.getMainLooper()).idle();
        // The failure reaches the listener as an IOException once the main looper runs, and
        // onComplete is never called.
        assertTrue(failed instanceof IOException);
        assertNull(completed);
    }
}
