package com.dravitia.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the game data that ships packed in the app's assets.
 */
public class UnzipHelper {

    /**
     * Extracts every .zip at the root of the assets into the app's external files folder,
     * keeping the folders inside each archive. Files already there are overwritten.
     */
    public static void init(Context context) {
        File dest = context.getExternalFilesDir(null);
        AssetManager assets = context.getAssets();
        try {
            // Only the root of the assets is listed, so archives kept in subfolders are not
            // extracted.
            for (String name : assets.list("")) {
                if (name.endsWith(".zip")) {
                    unzip(assets.open(name), dest);
                }
            }
        } catch (IOException e) {
            // One failing archive ends the loop, so the archives after it are skipped and the
            // error is only printed.
            e.printStackTrace();
        }
    }

    private static void unzip(InputStream in, File dest) throws IOException {
        byte[] buffer = new byte[8192];
        // Closing the ZipInputStream also closes the asset stream it wraps.
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names keep their folders: "res/readme.txt" lands in dest/res/readme.txt.
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive need not list a folder's entry
                // before the files in it.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns -1 at the end of the current entry, so this copies one entry
                    // only.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
