package com.yahoo.mobile.client.share.logging;

import android.content.Context;

import com.yahoo.mobile.client.share.storage.FileStorage;
import com.yahoo.mobile.client.share.util.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugHelperBase {
    /** Debug output TAG.  */
    protected static final String TAG = "DebugHelper";

    /**
     * Get a filtered log string of lines matching regular expression.
     * 
     * <code>
     * Pattern filterPattern = Pattern.compile(".*:" + "Test Message" + ".*");
     * String result = DebugHelper.getFilteredLogString(filterPattern);
     * </code>
     * 
     * @return Filtered log string, empty string if not found.
     * @param lFilter The pattern a line must match to be kept, or null to keep all lines.
     */
    public static String getFilteredLogString(Pattern lFilter) {
        // The -d flag makes logcat dump the current buffer and exit, so both read loops below
        // reach end of stream. The threadtime format puts date, time, pid and tid on each line.
        String[] cmdLine = { "logcat", "-d", "-v", "threadtime" };
        try {
            StringBuilder full = new StringBuilder();

            Process p = Runtime.getRuntime().exec(cmdLine);

            BufferedReader r = new BufferedReader(new InputStreamReader(
                    p.getInputStream(), Charset.defaultCharset()));

            full.append("Log snapshot saved on " + (new Date()).toString()
                    + "\n");

            full.append("--stdin--\n");
            String line;
            while ((line = r.readLine()) != null) {
                // With a null filter the matcher stays null, so every line is kept. matches() must
                // cover the whole line, which is why the example pattern starts and ends with .*.
                Matcher lMatcher = null;

                if (lFilter != null) {
                    lMatcher = lFilter.matcher(line);
                }

                if (lMatcher != null && !lMatcher.matches()) {
                    continue;
                }
                full.append(line);
                full.append("\n");
            }
            r.close();

            // Stderr is read only after stdout has reached end of stream, and its lines are never
            // filtered.
            r = new BufferedReader(new InputStreamReader(p.getErrorStream(),
                    Charset.defaultCharset()));

            full.append("--stderr--\n");
            while ((line = r.readLine()) != null) {
                full.append(line);
                full.append("\n");
            }
            r.close();

            return full.toString();

        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure discards what was collected so far; callers get an empty string,
            // never a partial log.
            return "";
        }
    }

    /**
     * Gets a snapshot of the logs.
     * 
     * @return A snapshot of all current logs. Returns an empty string if the
     *         method was unable to extract the log information.
     */
    public static String getLogString() {
        return getFilteredLogString(null);
    }

    /**
     * Copies the database file for the provided context to pToPath sdcard path.
     * 
     * @param pContext
     *            The activity's context.
     * @param pDBName
     *            The name of the database to copy.
     * @param pToPath
     *            The sdcard path to copy to (without trailing slash).
     */
    protected static void copyDatabase(final Context pContext,
            final String pDBName, final String pToPath) {
        // Only the path is resolved here. A missing database shows up as FileNotFoundException
        // from the input stream and is printed, not thrown.
        final File lF = pContext.getDatabasePath(pDBName);

        try {
            final FileInputStream lIn = new FileInputStream(lF);
            final FileOutputStream lOut;
            try {
                lOut = new FileOutputStream(new File(pToPath + "/" + pDBName));
            } catch (final FileNotFoundException e) {
                lIn.close();
                throw e;
            }
            FileHelper.writeStreamTo(lIn, lOut, true);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the path where debug files can be stored: the "Debug" folder in the
     * Yahoo app data folder, or /sdcard if that folder cannot be created.
     * 
     * @return The path.
     */
    public static String getDebugFilePath() {
        final File debugFiles = new File(FileStorage.getYahooAppDataFolder(null), "Debug");
        // mkdirs is tried only when the folder is absent. The external storage root is returned
        // only if that creation fails.
        return !debugFiles.exists() && !debugFiles.mkdirs() ? "/sdcard" : debugFiles.toString();
    }

}
