/*
 * Copies a folder tree from the app's packaged assets into a file-system directory, using the
 * context stored in MRGService. copyDir wraps the recursive copyAssetsFolder and turns any
 * IOException into false, leaving whatever was already copied in place. Each entry is classified
 * by isDirectoryAsset, then either recursed into or streamed across with copyFile.
 */
package com.my.heroesofutopia;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.mrgservice.MRGService;

class FileUtils {
    static boolean copyDir(String srcDir, String dstDir) {
        try {
            copyAssetsFolder(srcDir, dstDir);
        } catch (IOException e) {
            Log.e("EVO", "Fail to copy directory", e);
            return false;
        }
        return true;
    }

    private static void copyAssetsFolder(String fullSrcDirName, String fullDstDirName) throws IOException {
        AssetManager assetManager = MRGService.getAppContext().getAssets();
        String[] files = assetManager.list(fullSrcDirName);

        final File dstDir = new File(fullDstDirName);
        // mkdirs also creates missing parent folders. An existing directory is reused, and
        // FileOutputStream overwrites any file of the same name in it.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            throw new IOException("Cannot create dir " + dstDir.getAbsolutePath());
        }

        for (String srcFile : files) {
            String fullSrcName = fullSrcDirName + "/" + srcFile;
            String fullDstName = fullDstDirName + "/" + srcFile;

            // An asset that lists entries of its own is a folder; anything else is a file.
            if (isDirectoryAsset(fullSrcName)) {
                copyAssetsFolder(fullSrcName, fullDstName);
            } else {
                // try-with-resources closes both streams even when copyFile throws.
                try (InputStream in = assetManager.open(fullSrcName);
                     OutputStream out = new FileOutputStream(fullDstName)) {
                    copyFile(in, out);
                }
            }
        }
    }

    /**
     * A folder lists its entries; a file, with or without a dot in its name, lists none.
     */
    private static boolean isDirectoryAsset(String fullName) throws IOException {
        return MRGService.getAppContext().getAssets().list(fullName).length > 0;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks. A 2500-byte asset is written as 1024, 1024 and 452 bytes,
        // and the loop ends when read returns -1.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
