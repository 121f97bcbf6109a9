/*
 * Resolves storage locations: directories relative to external storage, and the app's internal
 * files directory through MainApp's context. deleteApkFiles clears .apk files from the TWGame
 * directory in two passes, collecting them first and then deleting them.
 */
package com.talbeto.tank.util;

import android.os.Environment;

import com.talbeto.tank.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Stats {
    private static String rootPath = "";
    static {
        // Set once when the class loads, with a trailing slash so dirName can be appended
        // directly.
        rootPath = Environment.getExternalStorageDirectory() + "/";
    }

    public static File getOrCreateDir(String dirName) {
        File file = new File(rootPath + dirName);
        // mkdir returns false when the directory already exists; the result is ignored, so the
        // same File is returned either way.
        file.mkdir();
        return file;
    }

    public static String getFilesPath() {
        return MainApp.getAppContext().getFilesDir().getPath();
    }

    public static void deleteApkFiles() {
        File file = getOrCreateDir("TWGame");
        List<File> list = new ArrayList<>();
        File[] filesList = file.listFiles();
        // listFiles returns null when the directory can't be listed, so this check keeps the loop
        // from throwing.
        if (filesList != null && filesList.length > 0) {
            for (File f : filesList) {
                if (f.isDirectory()) {
                    continue;
                }
                // Lowercasing first makes the match case-insensitive, so "Game.APK" is deleted
                // too.
                String fileName = f.getName().toLowerCase();
                if (!fileName.endsWith(".apk")) {
                    continue;
                }
                list.add(f);
            }
            if (!list.isEmpty()) {
                for (File file1 : list) {
                    Logger.logError("--fileName--" + file1.getName());
                    System.out.print("--fileName--" + file1.getName());
                    file1.delete();
                }
            }
        }
    }
}
