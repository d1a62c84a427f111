/*
 * Compresses the single image path given at construction through Utils.getCompressed and reports
 * the outcome on the main thread. getCompressPath appends each compressed File to result and
 * stores its absolute path in the static path field. It then posts onComplete with result, or
 * onError with the IOException, through a main-looper Handler, and also returns the first
 * compressed file's path directly.
 */
package com.example.ayurnew.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.ayurnew.models.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressTask {

    /**
     * Static, so all instances share it; it holds the path of the latest successful compression.
     */
    public static String path;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> originalPaths = new ArrayList<String>();
    /**
     * Never cleared: a second getCompressPath call appends again, and onComplete always receives
     * this same list.
     */
    public List<File> result = new ArrayList<File>();


    public IImageCompressTaskListener mIImageCompressTaskListener;

    public ImageCompressTask(Context context, String originalPath, IImageCompressTaskListener iImageCompressTaskListener) {
        originalPaths.add(originalPath);

        mContext = context;
        mIImageCompressTaskListener = iImageCompressTaskListener;
    }


    /**
     * Compression runs on the calling thread; only the listener callbacks are posted to the main
     * looper. Returns the path of the first compressed file, or null when none was compressed.
     */
    public String getCompressPath(){
        for (final String originalPath : originalPaths) {


            try {
                final File imageFile = Utils.getCompressed(mContext, originalPath);
                Log.i("FILE_PATH",imageFile.getAbsolutePath());
                path = imageFile.getAbsolutePath();

                result.add(imageFile);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIImageCompressTaskListener != null)
                            mIImageCompressTaskListener.onComplete(result);
                    }
                });
            }
            catch (final IOException e) {

                // output error event to UI
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIImageCompressTaskListener != null)
                            mIImageCompressTaskListener.onError(e);
                    }
                });
            }


        }

        // Index 0 is the first file ever added, so after repeated calls this is not the newest
        // one.
        return result.isEmpty() ? null : result.get(0).getPath();

    }

}
