package com.example.ayurnew.models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.example.ayurnew.activities.Ca_HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * The scratch folder that the home screen creates. Ca_ColorImageActivity empties it after each
     * save, so only passing copies go here, never a document's pages.
     */
    private static File scratchDirectory() {
        File folder = new File(Environment.getExternalStorageDirectory(), Ca_HomeActivity.IMAGE_DIRECTORY);
        folder.mkdirs();
        return folder;
    }

    /**
     * Writes the bitmap as <name>.jpg into the scratch folder and returns its absolute path. The
     * same name overwrites the earlier file.
     */
    public static String storeImage(Bitmap bitmap, Context context, String name) {
        File file = new File(scratchDirectory(), name + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * A compressed copy of the image at path, of the same file name, in ImageCompressor under the
     * external cache dir, or under the internal one when there is no external.
     */
    public static File getCompressed(Context context, String path) throws IOException {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = context.getCacheDir();
        File folder = new File(cacheDir, "ImageCompressor");
        folder.mkdirs();
        File compressed = new File(folder, new File(path).getName());
        try (FileOutputStream fos = new FileOutputStream(compressed)) {
            fos.write(compressImage(path));
        }
        return compressed;
    }

    /**
     * The one file the camera app is told to write its picture to; each capture overwrites it.
     */
    public static File getCameraFilePath(Context context) {
        return new File(scratchDirectory(), "camera.jpg");
    }

    /**
     * The content URI that the camera app writes getCameraFilePath through: the app's FileProvider,
     * which the manifest declares under this authority.
     */
    public static Uri getCameraFileUri(Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", getCameraFilePath(context));
    }

    /**
     * The file behind a gallery pick: the path of a file URI, MediaStore's DATA column of a content
     * URI, or null when the provider has no row for it.
     */
    public static String getRealPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The image at path as JPEG bytes at quality 80.
     */
    public static byte[] compressImage(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        return bytes.toByteArray();
    }

    /**
     * The image that uri names, decoded from the stream that the content resolver opens for it.
     */
    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The largest power of two that, as inSampleSize, keeps both sides of the decoded image at
     * least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
