/*
 * Robolectric tests of PolygonViewScreen. Each test writes a 150 x 250 grey JPEG with a white
 * rectangle and opens the crop screen through "imageTest1", waiting until the handles become
 * visible. The tests check four things: submit warps the marked corners into a new page handed to
 * Ca_ColorImageActivity, dragging moves a corner in bitmap pixels, the rotate buttons turn
 * opposite ways, and cancel in the edit flow returns to Ca_DetailActivity.
 */
package com.example.ayurnew;

import static android.graphics.Color.red;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.ayurnew.activities.Ca_ColorImageActivity;
import com.example.ayurnew.activities.Ca_DetailActivity;
import com.example.ayurnew.activities.PolygonViewScreen;

import org.junit.Test;

import java.io.File;
import java.util.Map;

public class CropTest extends AppTest {

    /** The crop screen on a 150 x 250 grey page (shown unscaled) with the given white rectangle. */
    private PolygonViewScreen open(Intent intent, int left, int top, int right, int bottom) throws Exception {
        File page = image(new File(Environment.getExternalStorageDirectory(), "page.jpg"), 150, 250, left, top, right, bottom);
        return crop(intent.putExtra("imageTest1", page.getPath()));
    }

    @Test
    public void submitWarpsTheMarkedQuadrilateralIntoThePage() throws Exception {
        PolygonViewScreen screen = open(new Intent(), 25, 50, 125, 200);
        Map<Integer, PointF> points = screen.polygonView.getPoints();
        // The handles start on the image corners, so bottom-right sits at (150, 250).
        assertEquals(new PointF(150, 250), points.get(3));
        // getPoints returns the view's own map, so setting these PointF objects in place moves the
        // handles that submit reads.
        points.get(0).set(25, 50);
        points.get(1).set(125, 50);
        points.get(2).set(25, 200);
        points.get(3).set(125, 200);
        screen.findViewById(R.id.submit).performClick();

        Intent next = next(screen);
        assertEquals(Ca_ColorImageActivity.class.getName(), next.getComponent().getClassName());
        // A second started activity would mean the page was sent on twice.
        assertNull("started once", shadowOf(screen).getNextStartedActivity());
        Bitmap page = BitmapFactory.decodeFile(next.getStringExtra("image"));
        // The corners span 125 - 25 = 100 by 200 - 50 = 150 pixels. White pixels two in from
        // opposite corners show that the crop landed on the rectangle.
        assertEquals(100, page.getWidth());
        assertEquals(150, page.getHeight());
        assertTrue(red(page.getPixel(2, 2)) > 240 && red(page.getPixel(97, 147)) > 240);
    }

    @Test
    public void aDraggedHandleMovesItsCorner() throws Exception {
        PolygonViewScreen screen = open(new Intent(), 25, 50, 125, 200);
        float padding = screen.getResources().getDimension(R.dimen.scanPadding);
        long now = SystemClock.uptimeMillis();
        View view = screen.polygonView;
        // Touch events use view coordinates, so padding is added. The touch lands exactly on
        // handle 3, at distance 0, which picks it up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150 + padding, 250 + padding, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + padding, 200 + padding, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + padding, 200 + padding, 0));
        // The move to (100, 200) plus padding stores (100, 200) in bitmap pixels.
        assertEquals(new PointF(100, 200), screen.polygonView.getPoints().get(3));
        // Handles that were not dragged stay where they were.
        assertEquals(new PointF(0, 0), screen.polygonView.getPoints().get(0));
    }

    @Test
    public void rotateLeftAndRightTurnOppositeWays() throws Exception {
        // white top-left quarter: a left turn takes it to the bottom left, a right turn to the top right
        PolygonViewScreen screen = open(new Intent(), 0, 0, 75, 125);
        screen.findViewById(R.id.rotateleft).performClick();
        Bitmap left = shown(screen);
        // A quarter turn swaps the sides, so the 150 x 250 page becomes 250 wide and 150 high.
        assertEquals(250, left.getWidth());
        assertTrue(red(left.getPixel(5, 145)) > 240 && red(left.getPixel(245, 5)) < 200);
        // Two right turns after the left turn amount to a single right turn of the original.
        screen.findViewById(R.id.rotateright).performClick();
        screen.findViewById(R.id.rotateright).performClick();
        Bitmap right = shown(screen);
        assertTrue(red(right.getPixel(245, 5)) > 240 && red(right.getPixel(5, 145)) < 200);
    }

    @Test
    public void cancelInTheEditFlowGoesBackToTheDocument() throws Exception {
        // The edit flow names the document's folder, and cancel must carry that folder back.
        PolygonViewScreen screen = open(new Intent().putExtra("edit", "edit").putExtra("folder", APP + "4"), 25, 50, 125, 200);
        screen.findViewById(R.id.cancel).performClick();
        Intent next = next(screen);
        assertEquals(Ca_DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(APP + "4", next.getStringExtra("folder"));
    }
}
