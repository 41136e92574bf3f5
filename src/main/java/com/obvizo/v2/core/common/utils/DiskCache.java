package com.obvizo.v2.core.common.utils;

import com.obvizo.v2.GBApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text cache on disk: one file per name inside one directory. A relative directory path is placed
 * in the app's cache directory.
 */
public class DiskCache {
    private static final String TAG = "DiskCache";

    private final File mDirectory;

    public DiskCache(String path) {
        File directory = new File(path);
        // A relative path goes under the app's cache directory, which the system may clear when
        // storage runs low.
        if (!directory.isAbsolute()) {
            directory = new File(GBApplication.getAppContext().getCacheDir(), path);
        }
        mDirectory = directory;
    }

    /**
     * Writes the text under the given name, replacing any previous content.
     * @return false when the text is null or the file cannot be written
     */
    public synchronized boolean saveText(String text, String filename) {
        if (text == null) {
            return false;
        }
        // The directory is created on the first save, not in the constructor.
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            GBLog.w(TAG, "Impossible to create the cache directory " + mDirectory);
            return false;
        }
        // FileOutputStream truncates an existing file, so the old text never outlives a new save.
        try (OutputStream out = new FileOutputStream(new File(mDirectory, getFileName(filename)))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to save " + filename, e);
            return false;
        }
    }

    /**
     * Returns the text saved under the given name, or null when there is none.
     */
    public synchronized String getText(String filename) {
        File file = new File(mDirectory, getFileName(filename));
        // A missing file, or a directory that was never created, gives null without logging.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return Utils.getTextFromStream(in);
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to read " + filename, e);
            return null;
        }
    }

    /**
     * Deletes every file of this cache.
     */
    public synchronized void emptyCache() {
        File[] files = mDirectory.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // File.delete fails on a non-empty subdirectory, which is then left in place and
            // logged.
            if (!file.delete()) {
                GBLog.w(TAG, "Impossible to delete " + file);
            }
        }
    }

    /**
     * Names may be URLs, so the file name is the SHA-1 of the name.
     */
    private static String getFileName(String name) {
        try {
            // Always 40 hex characters, with no path separators, whatever the name. A null name
            // throws.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative byte as its unsigned value (-1 gives "ff"), so each byte
                // yields exactly two characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
