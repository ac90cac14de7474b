/*
 * Unpacks a zip file into a folder and reads a whole file as UTF-8 text. Both use the shared
 * buffer loop in copy. unzip writes each entry's bytes into its own file under the target folder
 * and turns any IOException into a logged false. getFileText instead passes its IOException on to
 * the caller.
 */
package cn.zalrabex.baseframe.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives and text files.
 */
public class EncodeUtil {

    private static final String TAG = "EncodeUtil";

    /** Unpacks the zip file into aTargetDir (created if needed). Returns false on failure. */
    public static boolean unzip(String aZipPath, String aTargetDir) {
        ZipInputStream lZip = null;
        try {
            lZip = new ZipInputStream(new FileInputStream(aZipPath));
            ZipEntry lEntry;
            while ((lEntry = lZip.getNextEntry()) != null) {
                // The entry's path is taken relative to aTargetDir, so an entry such as
                // "img/a.png" ends up in aTargetDir/img/a.png.
                File lFile = new File(aTargetDir, lEntry.getName());
                if (lEntry.isDirectory()) {
                    lFile.mkdirs();
                    continue;
                }
                // Archives can list a file before its folder entry or without one at all, so the
                // parent folders are made here for every file.
                lFile.getParentFile().mkdirs();
                OutputStream lOut = new FileOutputStream(lFile);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // this loop copies only this entry's bytes.
                    copy(lZip, lOut);
                } finally {
                    // Only the entry's output file is closed here; the zip stream stays open for
                    // the next getNextEntry and is closed once in the outer finally.
                    lOut.close();
                }
            }
            // Files already written before a failure are not removed when false is returned.
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return false;
        } finally {
            close(lZip);
        }
    }

    /** Whole content of a UTF-8 text file. */
    public static String getFileText(String aPath) throws IOException {
        InputStream lIn = new FileInputStream(aPath);
        try {
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            copy(lIn, lOut);
            // The bytes are decoded only after the whole file has been read, so a multi-byte
            // character is never split at a buffer boundary.
            return lOut.toString("UTF-8");
        } finally {
            lIn.close();
        }
    }

    private static void copy(InputStream aIn, OutputStream aOut) throws IOException {
        byte[] lBuffer = new byte[8192];
        int lRead;
        while ((lRead = aIn.read(lBuffer)) != -1) {
            aOut.write(lBuffer, 0, lRead);
        }
    }

    private static void close(InputStream aIn) {
        if (aIn != null) {
            try {
                aIn.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e);
            }
        }
    }
}
