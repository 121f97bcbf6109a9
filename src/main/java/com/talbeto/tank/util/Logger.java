/*
 * A static logging front end. Each level method passes its message to writeLog with a level
 * character and a tag. It mirrors the message to android.util.Log only while debugEnabled is true,
 * and that flag starts false. initLogDir points logDir at a Logs folder under the app's internal
 * files directory; from then on writeLog appends "time level/tag: message" to that day's file there.
 * Day and time formats are held in the static fields.
 */
package com.talbeto.tank.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * While false, no level method reaches android.util.Log.
     */
    private static boolean debugEnabled = false;
    private static String logDir = null;
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void initLogDir() {
        // Goes through Stats.getFilesPath and so through MainApp's application context, which must
        // exist before this is called.
        logDir = Stats.getFilesPath() + "/Logs";
    }

    private static synchronized void writeLog(char logLevel, String tag, String message) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(logDir);
        dir.mkdirs();
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(new File(dir, dayFormat.format(now) + ".log"), true), "UTF-8")) {
            writer.write(timeFormat.format(now) + " " + logLevel + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes the tag to "LogUtils"; only logErrorWithTag and log(tag, message) let the caller choose a
     * tag.
     */
    private static void logInternal(char logLevel, String message) {
        writeLog(logLevel, "LogUtils", message);

    }

    public static void logError(String message) {
        logInternal('e', message);
        if (debugEnabled) {
            Log.e("LogUtils", message);
        }

    }

    /**
     * Uses the caller's tag for both writeLog and Log.e, like log(tag, message) and unlike the other
     * level methods.
     */
    public static void logErrorWithTag(String tag, String message) {
        writeLog('e', tag, message);
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    public static void logInfo(String message) {
        logInternal('i', message);
        if (debugEnabled) {
            Log.i("LogUtils", message);
        }
    }


    public static void logDebug(String message) {
        logInternal('d', message);
        if (debugEnabled) {
            Log.d("LogUtils", message);
        }
    }

    public static void log(String message) {
        logInternal('v', message);
        if (debugEnabled) {
            Log.v("LogUtils", message);
        }
    }

    public static void log(String tag, String message) {
        writeLog('v', tag, message);
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

}
