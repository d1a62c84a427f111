/*
 * Shows a scanned page image, lets the user preview it through one of five filters, and saves the
 * chosen result into an app folder on external storage. onCreate decodes the page from the "image"
 * extra into original, shows a black-and-white version and highlights that filter's icon. Each
 * filter tap rebuilds transformed from original and tints the tapped icon. Submit writes
 * transformed to a scratch file, then either overwrites an existing page through writeFile or
 * hands off to SaveImageToStorageAsyncTask. The task records the new file in DBHelper and opens
 * the next screen, using fields that saveImage fills in just before it starts the task.
 */
package com.example.ayurnew.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.ayurnew.R;
import com.example.ayurnew.helper.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Filter state lives in two fields: original never changes after onCreate, and transformed holds
 * whatever the last filter produced, which submit saves.
 */
public class Ca_ColorImageActivity extends BaseActivity implements View.OnClickListener {
    DBHelper dbHelper;
    /**
     * Read from the "count" preference, with 0 as the default. It is both the key passed to
     * DBHelper.insertPath and the numeric suffix of a new page folder's name.
     */
    int count;
    private Uri uri;

    private String imagePath, dir;
    ImageView ivBlackWhite, ivLighten, ivGray, ivNormal, ivEnhance;
    ImageView actual_image;
    private TextView fab;
    /**
     * The bitmap field receives getBitmap's result.
     */
    private Bitmap bitmap, original, transformed;
    private int submitCount = 0;
    FrameLayout sourceFrame;
    public File mypath;
    public File directory;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    public String directoryName;
    public String folder, edit;
    private String file_name;
    /**
     * Path of the scratch file that saveImage writes. The async task's constructor reads it, so it
     * must be set before the task is created.
     */
    public String path;

    /**
     * The first preview is black and white and ivBlackWhite is highlighted, so a submit with no
     * filter tap saves the black-and-white image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ca_layout_scanned_image);
        loadgoogle(this);
        dbHelper = new DBHelper(this);
        sourceFrame = findViewById(R.id.sourceFrame);
        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        dir = getIntent().getStringExtra("directory");
        count = preferences.getInt("count", 0);
        actual_image = findViewById(R.id.img11);
        fab = findViewById(R.id.submit);
        imagePath = getIntent().getStringExtra("image");
        uri = Uri.fromFile(new File(imagePath));
        file_name = getIntent().getStringExtra("file_name");
        folder = preferences.getString("folderName", "");
        edit = getIntent().getStringExtra("edit");
        ivBlackWhite = findViewById(R.id.myImageViewBW);
        ivLighten = findViewById(R.id.myImageViewLighten);
        ivGray = findViewById(R.id.myImageViewGray);
        ivNormal = findViewById(R.id.myImageViewNormal);
        ivEnhance = findViewById(R.id.myImageViewEnhance);
        // Decoded at roughly screen size, so every later filter works on this reduced copy rather
        // than the full-size file.
        original = getBitmap();
        transformed = setBlackAndWhite(original);
        actual_image.setImageBitmap(transformed);

        setColorFilter(ivBlackWhite);

        fab.setOnClickListener(this);
        ivGray.setOnClickListener(this);
        ivBlackWhite.setOnClickListener(this);
        ivNormal.setOnClickListener(this);
        ivEnhance.setOnClickListener(this);
        ivLighten.setOnClickListener(this);

    }

    /**
     * Glide skips both the disk and memory caches, so each new filtered bitmap is shown rather
     * than an earlier cached result. The bitmap parameter hides the field of the same name.
     */
    public void setBitmapAndFilter(Bitmap bitmap, ImageView imageView) {
        Glide.with(this)
                .asBitmap()
                .load(bitmap)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(actual_image);
        setColorFilter(imageView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Every filter branch starts from original, so filters replace each other instead of
        // stacking. For example, tapping Gray and then Lighten gives a lightened colour image, not
        // a lightened gray one.
        switch (v.getId()) {
            case R.id.myImageViewBW:
                transformed = setBlackAndWhite(original);
                setBitmapAndFilter(transformed, ivBlackWhite);
                break;
            case R.id.myImageViewEnhance:
                // The kernel weights sum to 1, so flat areas keep their brightness while edges
                // gain contrast. A flat pixel of 100 gives 5×100 − 4×100 = 100. A pixel of 100
                // whose four neighbours are 80 gives 500 − 320 = 180.
                transformed = sharpenImage(original, new float[]{0, -1, 0,
                        -1, 5, -1,
                        0, -1, 0});
                setBitmapAndFilter(transformed, ivEnhance);
                break;
            case R.id.myImageViewGray:
                transformed = toGrayscale(original);
                setBitmapAndFilter(transformed, ivGray);
                break;
            case R.id.myImageViewLighten:
                transformed = toLightenBitmap(original);
                setBitmapAndFilter(transformed, ivLighten);
                break;
            case R.id.myImageViewNormal:
                // Normal assigns the same object as original, with no copy.
                transformed = original;
                setBitmapAndFilter(transformed, ivNormal);
                break;

            case R.id.submit:


                // submitCount lets submit run saveImage once per activity instance. Later taps on
                // submit do nothing, while filter taps still work.
                if (submitCount == 0) {
                    if (transformed != null) {
                        saveImage(transformed);
                    }
                    else{
                        saveImage(original);
                    }
                    submitCount++;
                }
                break;
        }

    }

    /**
     * A new RenderScript context is created on each call and destroyed before returning. The
     * output bitmap matches the source size, and U8_4 matches the 8-bit, four-channel layout of
     * ARGB_8888.
     */
    public Bitmap sharpenImage(Bitmap src, float[] data) {
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(this);
        final Allocation inputAllocation = Allocation.createFromBitmap(rs, src);
        final Allocation outputAllocation = Allocation.createFromBitmap(rs, bitmap);

        ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
        script.setInput(inputAllocation);
        script.setCoefficients(data);
        script.forEach(outputAllocation);
        outputAllocation.copyTo(bitmap);
        // Destroying the context here is safe only because copyTo has already moved the pixels
        // into the returned bitmap.
        rs.destroy();
        return bitmap;
    }

    /**
     * Static OpenCV pipeline: convert to a Mat, reduce it to one gray channel, then threshold each
     * pixel against its own neighbourhood. This keeps text readable under uneven lighting.
     */
    public static Bitmap setBlackAndWhite(Bitmap source) {

        Mat imageMat = new Mat();
        Utils.bitmapToMat(source, imageMat, true);
        Bitmap bmp = Bitmap.createBitmap(imageMat.width(), imageMat.height(), Bitmap.Config.ARGB_8888);
        Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_BGR2GRAY);
        // The threshold for each pixel is the mean of its 35×35 block minus 9, and pixels above it
        // become 255. For example, with a block mean of 120 the cutoff is 111, so a pixel of 115
        // turns white and a pixel of 100 turns black.
        Imgproc.adaptiveThreshold(imageMat, imageMat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 35, 9);
        Utils.matToBitmap(imageMat, bmp, true);
        return bmp;
    }

    public Bitmap toLightenBitmap(Bitmap source) {
        Bitmap bmOut = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint();
        // Multiplying by all ones keeps each channel, and the add term lifts red, green and blue
        // by 0x33 (51), capped at 255. For example, 200 becomes 251 and 220 becomes 255.
        ColorFilter filter = new LightingColorFilter(0xFFFFFFFF, 0x00333333);
        paint.setColorFilter(filter);
        canvas.drawBitmap(source, 0, 0, paint);
        return bmOut;
    }

    public Bitmap toGrayscale(Bitmap source) {
        Bitmap bmOut = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the colour matrix into a luminance-only transform, so the output
        // keeps its ARGB layout but every pixel is gray.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(source, 0, 0, paint);
        return bmOut;
    }

    /**
     * Writes the page into the app folder off the main thread, stores its path in the database,
     * and then opens the next screen on the main thread.
     */
    private class SaveImageToStorageAsyncTask extends AsyncTask<String, Void, Bitmap> {

        final ProgressDialog pdLoading = new ProgressDialog(Ca_ColorImageActivity.this);
        String name = "Images";
        Bitmap bitmapImage;
        /**
         * Set only when the database insert returns true. onPostExecute reads it to decide whether
         * to move on.
         */
        boolean saved;

        /**
         * The image is loaded here, on the main thread, from the scratch file named by the path
         * field; the bmp argument is not read. Loading it at this point matters because saveImage
         * empties the scratch folder right after creating the task. If either step fails,
         * bitmapImage stays null.
         */
        public SaveImageToStorageAsyncTask(String name, Bitmap bmp) {
            this.name = name;

            File compressed = null;
            try {
                compressed = com.example.ayurnew.models.Utils.getCompressed(Ca_ColorImageActivity.this, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bitmapImage = compressed == null ? null : com.example.ayurnew.models.Utils.getBitmap(Ca_ColorImageActivity.this, Uri.fromFile(compressed));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Saving");
            pdLoading.show();
        }

        /**
         * Reads edit, folder, directoryName and count from the activity, all set before execute.
         * mkdirs creates the folder chain on first use.
         */
        @Override
        public Bitmap doInBackground(String... params) {

            // The app's root folder, kept apart from the path field, which saveImage still reads
            // on the main thread to empty the scratch folder.
            String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";

            /*If the edit is null create a new folder name otherwise use existing folder.*/

            if (edit != null) {
                // When edit is set, the folder name from preferences is reused; otherwise
                // directoryName, built in saveImage, names the folder.
                directory = new File(path, folder);
            } else {
                directory = new File(path, directoryName);
            }
            if (!directory.exists())
                directory.mkdirs();

            // Dividing milliseconds by 1000 gives whole seconds, so 5,000 ms becomes 5. Two saves
            // within the same second would produce the same file name.
            String timeStamp = String.valueOf((int) (new Date().getTime() / 1000));

            mypath = new File(directory, timeStamp + ".jpg");

            try (FileOutputStream fos = new FileOutputStream(mypath)) {
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 10, fos);
                bitmapImage.recycle();
                // The database records this page under count, the same number used in a new
                // folder's name.
                saved = dbHelper.insertPath(count, mypath.getAbsolutePath());
            } catch (Exception e) {
                Log.i("exception", e.getMessage());
                e.printStackTrace();
                // A page that could not be written is not left half-written in the folder.
                mypath.delete();
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so it can safely dismiss the dialog, show
         * a toast or start an activity.
         */
        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            // A page that was not saved opens no next screen; back leads to the crop screen.
            if (!saved) {
                Toast.makeText(Ca_ColorImageActivity.this, "Can't save image", Toast.LENGTH_SHORT).show();
                return;
            }
            if (edit != null) {
                Intent intent = new Intent(Ca_ColorImageActivity.this, Ca_DetailActivity.class);
                intent.putExtra("folder", folder);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Ca_ColorImageActivity.this, Ca_ShowImageActivity.class);
                // Clearing folderName lets the next scan session start a new folder instead of
                // reusing this one.
                editor.putString("folderName", "");
                editor.apply();
                intent.putExtra("folder", folder);
                intent.putExtra("directory_name", directoryName);
                startActivity(intent);
            }
        }
    }

    /**
     * Works in four steps: write the bitmap to a scratch file, decode it back, choose the target,
     * and finally delete everything in the scratch folder. With no file_name, the page is new and
     * goes to the async task. When file_name already exists in the target folder, writeFile
     * overwrites it synchronously. Otherwise the async task is used.
     */
    private void saveImage(Bitmap bitmap) {
        // Sets the path field, which the async task constructor then reads.
        path = com.example.ayurnew.models.Utils.storeImage(bitmap, this, String.valueOf(System.currentTimeMillis()));
        Log.i("PTH1523545", path);

        // The page continues from this decoded copy of the scratch file, not from the bitmap
        // argument.
        Bitmap bb = BitmapFactory.decodeFile(path);
        Log.i("FINAL_B", String.valueOf(bb.getWidth()));
        Log.i("FINAL_B", String.valueOf(bb.getHeight()));

        // Because count is never negative when read with a default of 0, the suffix is always
        // appended. For example, count 3 gives the app name followed by 3.
        directoryName = "" + getResources().getString(R.string.app_name);
        if (count >= 0) {
            directoryName = directoryName + count;
        }

        String timeStamp = String.valueOf((int) (new Date().getTime() / 1000));
        if (file_name == null) {
            new SaveImageToStorageAsyncTask(timeStamp, bb).execute();

        } else {

            // The target folder is the folderName preference when it is non-empty, otherwise the
            // "directory" extra. This decides where the file_name existence check looks.
            if (!folder.matches("")) {
                String mPath = String.valueOf(Environment.getExternalStorageDirectory());
                String app_name = getResources().getString(R.string.app_name);
                directory = new File(mPath + "/" + app_name + "/", folder);
            } else {
                String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
                if (dir != null) {
                    directory = new File(path, dir);

                }
            }

            File file = new File(directory, file_name);
            if (file.exists()) {

                writeFile(file_name, bb);

            } else {
                new SaveImageToStorageAsyncTask(timeStamp, bb).execute();

            }
        }

        // Clears the folder that holds the scratch file: the substring keeps path up to and
        // including the last slash. The folder itself is kept.
        DeleteRecursive(new File(path.substring(0, path.lastIndexOf("/") + 1)));
    }


    /**
     * Depth-first: a child directory is emptied before it is deleted, because File.delete removes
     * only empty directories. The directory passed in is not removed.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory())
                DeleteRecursive(child);

            child.delete();
        }
    }

    /**
     * Overwrites page s in the current folder and then returns to a screen that depends on where
     * that folder came from. The Detail screen receives the folder name, while the ShowImage
     * screen receives the directory extra.
     */
    public void writeFile(String s, Bitmap bb) {

        String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";

        // An empty folder falls back to the directory extra. In both branches a failed write shows
        // a toast and opens no next screen.
        if (!folder.matches("")) {

            directory = new File(path, folder);

            try (FileOutputStream fos = new FileOutputStream(new File(directory, s))) {

                //write the bytes in file
                bb.compress(Bitmap.CompressFormat.PNG, 50, fos);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Can't save image", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(Ca_ColorImageActivity.this, Ca_DetailActivity.class);
            i.putExtra("folder", folder);
            startActivity(i);
        } else {
            directory = new File(path, dir);
            try (FileOutputStream fos = new FileOutputStream(new File(directory, s))) {
                // Use the compress method on the BitMap object to write image to the OutputStream
                bb.compress(Bitmap.CompressFormat.PNG, 50, fos);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Can't save image", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(Ca_ColorImageActivity.this, Ca_ShowImageActivity.class);
            i.putExtra("directory_name", dir);
            startActivity(i);
        }
    }

    /**
     * Decodes in two passes. The first reads only the image size; the second decodes using a
     * sample size computed against the screen. With a sample size of 2, a 4000×3000 file decodes
     * to 2000×1500. If reading fails, the error is logged and the field's current value is
     * returned.
     */
    private Bitmap getBitmap() {

        File file = new File(uri.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            options.inSampleSize = com.example.ayurnew.models.Utils.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
            options.inJustDecodeBounds = false;

            is = new FileInputStream(new File(uri.getPath()));
            Bitmap myBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            // createBitmap with the full bounds and a null matrix returns a bitmap of the same
            // size, which is stored in the bitmap field.
            bitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), null, true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Finds which of the five filter icons iv shows by comparing drawable constant states, then
     * highlights iv and clears the other four. If iv's drawable matches none of them, no icon
     * changes.
     */
    public void setColorFilter(ImageView iv) {
        if ((iv.getDrawable()).getConstantState() == getResources().getDrawable(R.drawable.normal).getConstantState()) {
            setColorFilter(iv, ivEnhance, ivBlackWhite, ivGray, ivLighten);
        } else if ((iv.getDrawable()).getConstantState() == getResources().getDrawable(R.drawable.enhance).getConstantState()) {
            setColorFilter(iv, ivNormal, ivBlackWhite, ivGray, ivLighten);
        } else if ((iv.getDrawable()).getConstantState() == getResources().getDrawable(R.drawable.b_and_w).getConstantState()) {
            setColorFilter(iv, ivNormal, ivEnhance, ivGray, ivLighten);
        } else if ((iv.getDrawable()).getConstantState() == getResources().getDrawable(R.drawable.gray).getConstantState()) {
            setColorFilter(iv, ivNormal, ivEnhance, ivBlackWhite, ivLighten);
        } else if ((iv.getDrawable()).getConstantState() == getResources().getDrawable(R.drawable.lighten).getConstantState()) {
            setColorFilter(iv, ivNormal, ivEnhance, ivBlackWhite, ivGray);
        }
    }

    public void setColorFilter(ImageView source, ImageView des1, ImageView des2, ImageView des3, ImageView des4) {

        // MULTIPLY tints the selected icon with the fixed highlight colour. The four
        // clearColorFilter calls below remove any tint left from an earlier selection, so only one
        // icon is ever highlighted.
        source.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
        des1.getDrawable().clearColorFilter();
        des2.getDrawable().clearColorFilter();
        des3.getDrawable().clearColorFilter();
        des4.getDrawable().clearColorFilter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
