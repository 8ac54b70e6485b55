package com.allelin.hiarengine.health.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import com.allelin.hiarengine.health.demo.HealthArApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a view into a bitmap and writes bitmaps to the gallery or to the shared cache folder.
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * The view must already be laid out, because a width or height of 0 makes Bitmap.createBitmap
     * throw.
     */
    public static Bitmap createViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image to the public pictures folder and has the media scanner add it to the
     * gallery.
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond stamp gives each save its own file, so earlier gallery images are kept.
        File file = new File(folder, "health_" + System.currentTimeMillis() + ".png");
        if (!writePng(bitmap, file)) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{"image/png"}, null);
        return true;
    }

    /**
     * Writes the image under the cache folder that the FileProvider shares as "share".
     */
    public static File saveBitmapFile(Bitmap bitmap) {
        // The name is fixed, so each share overwrites the previous image.
        File file = new File(new File(HealthArApplication.getAppContext().getCacheDir(), "share"), "health_share.png");
        return writePng(bitmap, file) ? file : null;
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        File folder = file.getParentFile();
        // exists() is checked first because mkdirs() also returns false when the folder is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; a false from compress is
            // passed on as failure.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException ioException) {
            Logger.logError(TAG, "writePng: " + ioException.getMessage());
            return false;
        }
    }
}
