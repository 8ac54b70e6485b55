/*
 * Static helpers with no shared state between calls. Two format the current time in the device's
 * default locale, one turns density-independent pixels into whole pixels, and one loads a raw
 * resource as UTF-8 text.
 */
package com.allelin.hiarengine.health.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads raw text resources, converts dp to pixels and formats the current time for display.
 */
public class RawResourceReader {
    private static final String TAG = RawResourceReader.class.getSimpleName();

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String readTextFile(Context context, int resId) {
        StringBuilder text = new StringBuilder();
        try (InputStream inputStream = context.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a '\n', so CRLF endings come back as LF
                // and a file without a final newline gains one.
                text.append(line).append('\n');
            }
        } catch (IOException ioException) {
            // A read failure is logged and the lines gathered so far are returned, which is an
            // empty string if none were read; nothing is thrown to the caller.
            Logger.logError(TAG, "readTextFile: " + ioException.getMessage());
        }
        return text.toString();
    }
}
