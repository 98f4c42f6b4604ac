/*
 * Reads and overwrites whole UTF-8 text files in the app's private files directory, the cache that
 * push handling patches and that the tests seed and inspect.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the cached data files in the app's private storage.
 */
public class Downloader {
    /**
     * @return the file's text, "" when there is no such file
     */
    public String readFromCacheFile(Context context, String fileName) throws IOException {
        try (FileInputStream in = context.openFileInput(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException ex) {
            // A file that was never written reads as "", so callers see an empty cache; other
            // IOExceptions still reach the caller.
            return "";
        }
    }

    public void writeToCacheFile(Context context, String fileName, String content) throws IOException {
        // MODE_PRIVATE replaces the file's whole content rather than appending to it.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
