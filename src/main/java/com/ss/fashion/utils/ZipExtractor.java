/*
 * Unpacks a zip archive into a directory beside it named like the archive without .zip. extract
 * reads entries in order, creating directories and streaming file bodies to disk, and each entry
 * path goes through resolveEntry, which rejects names that would land outside that directory. Any
 * exception ends extraction and makes extract return an empty string.
 */
package com.ss.fashion.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    /**
     * Read instead of zipFile when non-null; otherwise extract opens zipFile itself.
     */
    private InputStream inputStream;

    private File zipFile;

    private Context context;

    public ZipExtractor(Context context, File zipFile) {

        this.zipFile = zipFile;

        this.context = context;

        AppUtils.makeDirectories("");

    }

    public String extract() {

        try {

            Log.i("UNZIPUTIL", "Starting to unzip");

            InputStream source = inputStream;

            if (source == null) {

                source = new FileInputStream(zipFile);

            }

            ZipInputStream zipInputStream = new ZipInputStream(source);

            // Get files out of zip file.

            String fileName = zipFile.getName();

            fileName = fileName.replace(".zip", "");

            String fileDirectory = zipFile.getAbsolutePath();

            // replace removes every .zip occurrence, e.g. /data/app/pack.zip becomes
            // /data/app/pack, the output directory that is returned.
            fileDirectory = fileDirectory.replace(".zip", "");

            AppUtils.makeDirectories(fileDirectory);

            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                Log.v("UNZIPUTIL", "Unzipping " + zipEntry.getName());

                if (zipEntry.isDirectory()) {

                    AppUtils.makeDirectories(resolveEntry(fileDirectory, zipEntry.getName()).getPath());

                } else {

                    FileOutputStream fileOutputStream = new FileOutputStream(resolveEntry(fileDirectory, zipEntry.getName()));

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];

                    int length = 0;

                    while ((length = zipInputStream.read(buffer)) != -1) {

                        byteArrayOutputStream.write(buffer, 0, length);
                        // Each chunk is staged, written, then reset, so no bytes are written
                        // twice.
                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                        byteArrayOutputStream.reset();

                    }

                    fileOutputStream.close();

                    zipInputStream.closeEntry();
                }
            }

            zipInputStream.close();

            Log.i("UNZIPUTIL", "Finished unzip");

            // Returns the output directory on success; any failure instead falls through to the
            // empty string below.
            return fileDirectory;

        } catch (Exception e) {

            Log.e("UNZIPUTIL", "Unzip Error", e);

        }

        return "";
    }

    /**
     * Canonicalizes both paths so .. segments and links are resolved: with base /data/app/pack,
     * img/a.png passes while ../other/a.png resolves to /data/app/other/a.png and throws.
     * Requiring the separator after the base keeps /data/app/package from counting as inside.
     */
    private static File resolveEntry(String baseDir, String entryName) throws IOException {

        File base = new File(baseDir);

        File target = new File(base, entryName);

        String basePath = base.getCanonicalPath();

        String targetPath = target.getCanonicalPath();

        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {

            throw new IOException("Entry is outside of the target directory: " + entryName);

        }

        return target;
    }
}
