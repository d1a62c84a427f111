/*
 * Lets the user straighten a photo. It loads the image named by the intent extras and scales it to
 * fit the frame. A PolygonView draws an outline whose corners start at the shown bitmap's corners.
 * The user can turn the image in 90-degree steps. On submit, the four corners are mapped back to
 * bitmap coordinates and the quadrilateral is warped into an upright rectangle with OpenCV. The
 * crop is stored through Utils.storeImage and Ca_ColorImageActivity is opened. The fields
 * scaledBitmap, rotatedBitmap, op2, rotation and result carry state between clicks and the three
 * AsyncTasks, so the order in which they are set matters.
 */
package com.example.ayurnew.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ayurnew.R;
import com.example.ayurnew.models.PolygonView;
import com.example.ayurnew.models.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PolygonViewScreen extends AppCompatActivity implements  View.OnClickListener  {
private FrameLayout sourceFrame;
public PolygonView polygonView;
public ImageView imageView;
public ProgressBar grievanceProgressBar;
private SharedPreferences preferences;
        /**
         * Read from preferences in onCreate and passed back to the home screen on back when
         * nonzero.
         */
        int count;
public Intent in;
        String folder;
        String edit;
        private ImageView rotateleft,rotateright;
public Bitmap scaledBitmap;
public Bitmap rotatedBitmap;
public Bitmap tempBitmap;
private ImageView submit,cancel;
 /**
  * The last perspective crop, written by getScannedBitmap and read later by LoadAsyncTask.
  */
 public Bitmap result;
/**
 * Corner points built on the background thread by EdgeAsyncTask and applied to the PolygonView in
 * its onPostExecute.
 */
Map<Integer, PointF> pointFs;
        /**
         * op2 holds the most recent crop; once set, it replaces scaledBitmap as the base for
         * further rotations.
         */
        public Bitmap op,op2;
        ProgressDialog pdLoading;
private   Uri uri;
private Bitmap original;
private Bitmap bitmap,bitmap1;
        String imageUriFromGallery,imageUriFromCamera;
        private Uri imageUriFromBatch;
    /**
     * Degrees turned since the current base image was set; it is reset to 0 after each crop.
     */
    int rotation;
/**
 * Logs success; any other status goes to BaseLoaderCallback's default handling.
 */
private final LoaderCallbackInterface loaderCallback = new BaseLoaderCallback(this) {
@Override
public void onManagerConnected(int status){
        if (status == LoaderCallbackInterface.SUCCESS) {
        Log.i("TAG", "OpenCV loaded successfully");
        } else {
        super.onManagerConnected(status);
        }
        }
        };

@Override
public void onResume() {
        super.onResume();
        // initDebug loads the OpenCV native libraries bundled with the app, so the callback is
        // invoked directly rather than through a manager service.
        if (!OpenCVLoader.initDebug()) {
        Log.i("ERROR", "Unable to load OpenCV");
        } else {
        Log.i("SUCCESS", "OpenCV loaded");
        loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        }

@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ca_activity_main);
        pdLoading = new ProgressDialog(this);
        folder=getIntent().getStringExtra("folder");
        imageView = findViewById(R.id.img1);
        polygonView = findViewById(R.id.polygonView);
        sourceFrame = findViewById(R.id.sourceFrame);
        grievanceProgressBar = findViewById(R.id.grievanceProgressBar);
        edit=getIntent().getStringExtra("edit");
        preferences=getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        // Defaults to 0 when no count has been saved; 0 keeps the extra off the home intent on
        // back.
        count=preferences.getInt("count",0);
        // Load the image once the frame has been laid out and its size is known
        sourceFrame.post(new Runnable() {
@Override
public void run() {
        original = getBitmap();
        if (original != null) {
        setBitmap(original);
        }
        }
        });

        // Every button routes through onClick on this activity.
        submit = findViewById(R.id.submit);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        rotateleft = findViewById(R.id.rotateleft);
        rotateleft.setOnClickListener(this);
        rotateright = findViewById(R.id.rotateright);
        rotateright.setOnClickListener(this);
        submit.setOnClickListener(this);
        }

/**
 * Rotation and submit act only while this is 0, and no shown code changes it.
 */
int status=0;

@Override
public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rotateleft: {
        // After a crop, turns apply to the cropped image, otherwise to the frame-scaled original.
        if(op2==null){
        bitmap1=scaledBitmap;
        }else {
        bitmap1 = op2;
        }

        // rotation accumulates and is applied to the unrotated base each time. Four presses give
        // 360 degrees, not a rotation of the previous rotated image.
        rotation= rotation-90;
        rotatedBitmap=RotateBitmap(bitmap1, rotation);
        imageView.setImageBitmap(rotatedBitmap);
        if(status==0){
        // Rebuilds the outline for the rotated image, since a 90-degree turn swaps width and
        // height.
        new EdgeAsyncTask(rotatedBitmap).execute();
        }

        break;
        }
        case R.id.rotateright: {
        if(op2==null){
        bitmap1=scaledBitmap;
        }else {
        bitmap1 = op2;
        }

        rotation= rotation+90;
        rotatedBitmap=RotateBitmap(bitmap1, rotation);
        imageView.setImageBitmap(rotatedBitmap);
        if(status==0){
        new EdgeAsyncTask(rotatedBitmap).execute();
        }
        break;
        }
        case R.id.submit:
        if(status==0){
        // Corner keys follow getOutlinePoints: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right.
        Map<Integer, PointF> points = polygonView.getPoints();
        if (isScanPointsValid(points)) {
        new ScanAsyncTask(points).execute();
        } else {
        Toast.makeText(this, "error,", Toast.LENGTH_SHORT).show();
        }
        }
        break;
        case R.id.cancel:
        onBackPressed();

        break;
        }
        }
@SuppressLint("StaticFieldLeak")
private class EdgeAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * The outline is taken from the bitmap the ImageView shows when onPreExecute runs, so callers
     * set the ImageView before executing.
     */
    public EdgeAsyncTask(Bitmap rotatedBitmap) {


    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The cast holds because the ImageView is only given bitmaps through setImageBitmap.
        BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
        tempBitmap = d.getBitmap();
        Log.i("WDDD", String.valueOf(tempBitmap.getWidth()));
        Log.i("HEEE", String.valueOf(tempBitmap.getHeight()));

    }

    @Override
    public Bitmap doInBackground(Void... voids) {
        // Only pointFs is produced; the null return is ignored by onPostExecute.
        pointFs = getOutlinePoints(tempBitmap);
        return null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        polygonView.setPoints(pointFs);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.scanPadding);
        // Sizes the overlay to the bitmap plus padding on every side. With padding 16 and a
        // 1000x800 bitmap, the overlay is 1032x832 and centered.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempBitmap.getWidth() + 2 * padding, tempBitmap.getHeight() + 2 * padding);
        layoutParams.setMargins(padding, padding, padding, padding);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        polygonView.setLayoutParams(layoutParams);
        grievanceProgressBar.setVisibility(View.GONE);

    }
}

@SuppressLint("StaticFieldLeak")
private class ScanAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    public Map<Integer, PointF> points;


    public ScanAsyncTask(Map<Integer, PointF> points) {
        this.points = points;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public Bitmap doInBackground(Void... voids) {
        // The crop reads view sizes and hides the PolygonView, so it runs on the UI thread. The
        // background thread only posts it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(rotatedBitmap!=null){
                    op = getScannedBitmap(rotatedBitmap, points);

                }else{
                    op = getScannedBitmap(scaledBitmap, points);
                }
                    // The crop becomes the new rotation base.
                    op2 = op;
                // op2 already holds the turns made so far, so later turns count from it.
                rotation = 0;
                // Started only after the crop, because LoadAsyncTask reads the result field that
                // the crop just set.
                new LoadAsyncTask().execute();
            }

        });
        return scaledBitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

    }

}

@SuppressLint("StaticFieldLeak")
private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override

    public void onPreExecute() {
        super.onPreExecute();
        pdLoading.setMessage("Loading");
        // Avoids showing a dialog for a window that is already closing.
        if(!isFinishing()){
            pdLoading.show();
        }

    }
    @Override
    public Void doInBackground(Void... voids) {
        Log.i("RESULT_WD", String.valueOf(result.getWidth()));
        Log.i("RESULT_HE", String.valueOf(result.getHeight()));

        in = new Intent(PolygonViewScreen.this, Ca_ColorImageActivity.class);
        // The value Utils.storeImage returns for the crop, saved under the fixed name "count", is
        // passed as the "image" extra.
        in.putExtra("image", Utils.storeImage(result, PolygonViewScreen.this, "count"));
        // Forwards edit mode so the next screen knows the image came from an existing entry.
        if (edit != null) {
            in.putExtra("edit","edit");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        if (pdLoading != null && pdLoading.isShowing())
            pdLoading.dismiss();
        // Runs on the UI thread after the intent has been built in doInBackground.
        startActivity(in);

    }
}


/**
 * postRotate turns the bitmap about the origin, and createBitmap shifts the result to fit its new
 * bounds. A 1000x600 bitmap turned by -90 becomes 600x1000; the final true enables filtering.
 */
public Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

private  Bitmap getBitmap() {
        Uri uri = getUri();
        // Camera images are decoded by Utils.getBitmap. Gallery and batch images go through
        // getBitmap1's downsampling.
        if (imageUriFromCamera != null) {
                try {
                 bitmap = Utils.getBitmap(this, uri);
                } catch (IOException e) {
                e.printStackTrace();
                }
                }
                 else {
                bitmap = getBitmap1(uri);
        }
                return bitmap;
                }

private Bitmap getBitmap1(Uri image) {
    // getPath works here because gallery and camera paths are wrapped with Uri.fromFile in getUri.
    File imgFile = new File(image.getPath());
    BitmapFactory.Options options = new BitmapFactory.Options();
    // First pass reads only the image dimensions into options, without allocating pixels.
    options.inJustDecodeBounds = true;
    try {
        FileInputStream in = new FileInputStream(imgFile);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The sample size is computed against the screen size, so a large photo is decoded at
        // reduced resolution.
        options.inSampleSize = Utils.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        in = new FileInputStream(imgFile);
        Bitmap original = BitmapFactory.decodeStream(in, null, options);
        in.close();
        // Makes a full-size copy of the decoded bitmap.
        bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), null, true);

    } catch (IOException e) {
        e.printStackTrace();
    }
    return bitmap;
}

private Uri getUri() {
        imageUriFromGallery = getIntent().getStringExtra("imageTest1");
        imageUriFromCamera = getIntent().getStringExtra("imageTest");
        imageUriFromBatch = getIntent().getParcelableExtra("image2");

        // Gallery path is used only when no batch Uri is present. Otherwise the camera path wins,
        // then the batch Uri. getBitmap depends on imageUriFromCamera being set here before it
        // checks it.
        if (imageUriFromGallery!=null&&imageUriFromBatch==null) {
           uri = Uri.fromFile(new File(imageUriFromGallery));
        } else if(imageUriFromCamera!=null){
            uri=Uri.fromFile(new File(imageUriFromCamera));
        } else {
           uri = getIntent().getParcelableExtra("image2");
        }
        Log.i("test test2 ",uri.toString());
        return uri;
        }

private void setBitmap(Bitmap original) {
        System.out.println("original_width  " + original.getWidth() + "  original_height  " + original.getHeight());
        System.out.println("frame_width  " + sourceFrame.getWidth() + "  frame_height  " + sourceFrame.getHeight());
        // Called from the posted runnable, so the frame's width and height are already laid out.
        scaledBitmap = scaledBitmap(original, sourceFrame.getWidth(), sourceFrame.getHeight());
        System.out.println("after_width  " + scaledBitmap.getWidth() + "  after_height  " + scaledBitmap.getHeight());
        imageView.setImageBitmap(scaledBitmap);
        // Starts the outline for the freshly scaled image, which the ImageView shows as of the
        // line above.
        new EdgeAsyncTask(scaledBitmap).execute();
        }

@Override
public void onBackPressed() {
        // super.onBackPressed finishes this screen before the replacement screen is started.
        super.onBackPressed();
        if(edit!=null){
        Intent intent=new Intent(this, Ca_DetailActivity.class);
        intent.putExtra("folder",folder);
        startActivity(intent);
        }
        else {
        Intent intent=new Intent(this, Ca_HomeActivity.class);
        if(count!=0){
        intent.putExtra("count",count);
        }

        startActivity(intent);
        }
        }

/**
 * width and height are the frame size; height is used only when the bitmap is shorter than the
 * screen-width limit.
 */
private Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width1 = size.x;
        width1=width1-70;
        // The height limit is the screen width minus 70.
        // On a 1080 px wide screen, a 1500 px tall bitmap
        // is fitted into frameWidth x 1010. Shorter bitmaps fit the whole frame. CENTER keeps the
        // aspect ratio in both cases.
        if(bitmap.getHeight()>=width1){
        Log.i("TEMP",String.valueOf(width1));
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, width1), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }else{
            m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        }
/**
 * Fits the bitmap into a width by height box with CENTER. getScannedBitmap passes the bitmap's own
 * size, so the scale is 1 and the call yields a same-size bitmap.
 */
private Bitmap scaledBitmap1(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();


            m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);


        }



/**
 * Corner order is top-left, top-right, bottom-left, bottom-right. getScannedBitmap and scan read
 * the points in this order.
 */
public Map<Integer, PointF> getOutlinePoints(Bitmap tempBitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        outlinePoints.put(1, new PointF(tempBitmap.getWidth(), 0));
        outlinePoints.put(2, new PointF(0, tempBitmap.getHeight()));
        outlinePoints.put(3, new PointF(tempBitmap.getWidth(), tempBitmap.getHeight()));
        return outlinePoints;
        }


private boolean isScanPointsValid(Map<Integer, PointF> points) {
        // Only the count is checked; positions are not validated, so crossed or collinear corners
        // still reach the warp.
        return points.size() == 4;
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
    }

    public Bitmap getScannedBitmap(Bitmap original, Map<Integer, PointF> points) {
        // Map the view's corner points onto bitmap coordinates
        float xRatio = (float) original.getWidth() / imageView.getWidth();
        float yRatio = (float) original.getHeight() / imageView.getHeight();

        int x1 = (int) (points.get(0).x * xRatio);
        int x2 = (int) (points.get(1).x * xRatio);
        int x3 = (int) (points.get(2).x * xRatio);
        int x4 = (int) (points.get(3).x * xRatio);
        int y1 = (int) (points.get(0).y * yRatio);
        int y2 = (int) (points.get(1).y * yRatio);
        int y3 = (int) (points.get(2).y * yRatio);
        int y4 = (int) (points.get(3).y * yRatio);

        result= getScannedBitmaps(original, x1, y1, x2, y2, x3, y3, x4, y4);
        Log.i("RESULT152_WD", String.valueOf(result.getWidth()));
        Log.i("RESULT152_HE", String.valueOf(result.getHeight()));
        result=scaledBitmap1(result, result.getWidth(),result.getHeight());
        // Hides the outline once the crop is done; the PolygonView is shown again the next time
        // EdgeAsyncTask finishes.
        polygonView.setVisibility(View.GONE);
        return result;
        }

public Bitmap getScannedBitmaps(Bitmap original, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        Mat originalMat = bitmapToMat(original);
        return matToBitmap(scan(originalMat, x1, y1, x2, y2, x3, y3, x4, y4));
        }

private static Mat scan(Mat originalMat, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // widthA is the bottom edge (3 to 4) and widthB the top edge (1 to 2); heightA is the
        // right edge (2 to 4) and heightB the left edge (1 to 3).
        double widthA = Math.sqrt(Math.pow((x4 - x3), 2) + Math.pow((y4 - y3), 2));
        double widthB = Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));

        // Despite the name, this takes the shorter edge. Corners (0,0), (100,0), (0,50) and
        // (100,50) give a 100x50 output.
        float maxWidth = (float) Math.min(widthA, widthB);

        double heightA = Math.sqrt(Math.pow((x4 - x2), 2) + Math.pow((y4 - y2), 2));
        double heightB = Math.sqrt(Math.pow((x3 - x1), 2) + Math.pow((y3 - y1), 2));

        float maxHeight = (float) Math.min(heightA, heightB);

        // warpPerspective recreates the destination with the source's type, so this zero Mat
        // mainly supplies the output size.
        Mat croppedMat = Mat.zeros(new Size(maxWidth, maxHeight), CvType.CV_8UC3);

        List<org.opencv.core.Point> target_points = new ArrayList<>();
        // Target corners use the same order as the source points. The last pixel index is size
        // minus 1, for example 99 and 49 for a 100x50 output.
        target_points.add(new org.opencv.core.Point(0, 0));
        target_points.add(new org.opencv.core.Point(maxWidth - 1, 0));
        target_points.add(new org.opencv.core.Point(0, maxHeight - 1));
        target_points.add(new org.opencv.core.Point(maxWidth - 1, maxHeight - 1));

        List<org.opencv.core.Point> src_points = new ArrayList<>();
        src_points.add(new org.opencv.core.Point(x1, y1));
        src_points.add(new org.opencv.core.Point(x2, y2));
        src_points.add(new org.opencv.core.Point(x3, y3));
        src_points.add(new org.opencv.core.Point(x4, y4));

        Mat source = new MatOfPoint2f(src_points.get(0), src_points.get(1), src_points.get(2), src_points.get(3));
        Mat destination = new MatOfPoint2f(target_points.get(0), target_points.get(1), target_points.get(2), target_points.get(3));

        // A 3x3 homography that maps each source corner to the matching target corner.
        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(source, destination);

        Imgproc.warpPerspective(originalMat, croppedMat, perspectiveTransform, croppedMat.size());
        return croppedMat;
        }

private static Mat bitmapToMat(Bitmap bitmap) {
        System.gc();
        Mat mat = new Mat();
        // OpenCV's bitmapToMat accepts ARGB_8888 input. Copying to that config gives a
        // four-channel RGBA Mat whatever the source bitmap's config.
        Bitmap bmp32 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        org.opencv.android.Utils.bitmapToMat(bmp32, mat);
        return mat;
        }

private static Bitmap matToBitmap(Mat editedMat) {
        try {
                // The bitmap is sized from the Mat, so the conversion's size check holds. Any
                // CvException becomes an unchecked exception that the click path does not catch.
                Bitmap bitmap = Bitmap.createBitmap(editedMat.width(), editedMat.height(), Bitmap.Config.ARGB_8888);
                org.opencv.android.Utils.matToBitmap(editedMat, bitmap);
                return bitmap;
                } catch (CvException e) {
                throw new RuntimeException("Not able to convert mat to bitmap", e);
                }
                }


        }
