package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of the score cards, for sharing.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Draws the activity's whole window into a bitmap. */
    public static Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView().getRootView();
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as a JPEG file at path; a write failure is only printed. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // 100 is the highest JPEG quality; JPEG keeps no transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
