/*
 * Callback pair through which ImageCompressTask reports compressed files or a failure.
 */
package com.example.ayurnew.helper;

import java.io.File;
import java.util.List;

public interface IImageCompressTaskListener {
    void onComplete(List<File> compressed);

    void onError(Throwable error);
}
