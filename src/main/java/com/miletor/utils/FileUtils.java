/*
 * Manages the app's files under a fiftylanguages folder on external storage: it builds paths for
 * lesson MP3s and other downloads, fetches files over HTTP either inline or on an AsyncTask,
 * extracts zip archives into that folder or a subfolder of it, and lists or deletes what is there.
 * Every path is resolved against ROOT, and the getFiftyLangFile overloads create missing folders
 * as a side effect, so callers get a File whose parent normally exists. The zip methods follow one
 * order: name a local archive after the last URL segment, decide from its size and the server's
 * declared length whether to download, stream while polling a Canceller, then extract entries with
 * no ".." segment while reporting to a listener. The lesson download publishes its phase in static
 * fields exposed through getters, and resets them on both normal return and exception. A hex
 * counter in a hidden file and free-space helpers complete the class.
 */
package com.miletor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.miletor.zh.DownloadAndUnzipListener;
import com.miletor.zh.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * Binary unit sizes, 1024, 1024² and 1024³ bytes, used as divisors by the free-space helpers
     * at the end of the class.
     */
    public final static long SIZE_KB = 1024L;
    public final static long SIZE_MB = 1048576L;
    public final static long SIZE_GB = 1073741824L;

    /**
     * Hidden file directly in ROOT that holds the start counter as hexadecimal text.
     */
    private final static String CTR_FILE_NAME = ".ctr";

    /**
     * Shared base of every path the class builds; evaluated once when the class loads.
     */
    public final static File ROOT = Environment.getExternalStorageDirectory();
    public final static File LOG_FILE = new File(ROOT, "fiftyLang.txt");
    private final static String LOG_FILE_NAME = "fiftyLang.txt";
    
    /**
     * Phase flags for downloadAndExtractZippedMp3File: downloading is set on entry, switched to
     * extracting once the archive is ready, and both are cleared before that method returns or
     * rethrows.
     */
    private static boolean isDownloadingLessons = false;
    private static boolean isExtractingLessons = false;
    /**
     * Label passed as what to the lesson download, readable while it runs and null afterwards.
     */
    private static String downloadingWhat;

    /**
     * Reads the whole counter file into memory and parses it as base 16, so a file containing "1f"
     * yields 31. A missing file, unparsable text or any read error yields 0.
     */
    public static int getStartCount() {
        int ret = 0;
        try {
            File file = new File(ROOT, CTR_FILE_NAME);
            if (file.exists()) {
                byte[] data = new byte[128];
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                while ((len = fis.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
                ret = Integer.parseInt(new String(baos.toByteArray()), 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Overwrites the counter file with the hex form of count, for example 31 becomes "1f", which
     * getStartCount parses back. Failures are printed and ignored.
     */
    public static final void setStartCount(int count) {
        try {
            File file = new File(ROOT, CTR_FILE_NAME);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(Integer.toHexString(count).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final File getLogFile() {
        return LOG_FILE;
    }

    /**
     * Ensures that the .nomedia file exists in the /fiftylanguages/ folder.
     * 
     * @param context
     */
    public static final void makeDirectoryNomedia(Context context) {
        try {
            File file = getFiftyLangFile(".nomedia", context);
            // getFiftyLangFile has normally created the folder already; the mkdirs here covers the
            // case where it did not.
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a lesson index to its MP3 inside the subfolder named after the current
     * learning-language code, for example index 0 with code "en" gives
     * fiftylanguages/en/en-B0001.mp3. Returns null when no language code is set; otherwise the
     * call also creates that subfolder if missing.
     */
    public static final File getLocalFile(Context context, int index) {
        File ret = null;
        String learningLanCode = Utils.getLearingLanguageCode();
        String fileName = getFileName(context, learningLanCode, index);
        if (fileName != null) {
            ret = getFiftyLangFile(context, learningLanCode, fileName);
        }
        return ret;
    }

    /**
     * Lesson numbers are one-based and zero-padded to four digits, so index 41 gives
     * "<code>-B0042.mp3"; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     * Returns null for a null code.
     */
    public static final String getFileName(Context context, String learningLanCode, int index) {
        String fileName = null;
        if (learningLanCode != null) {
            final String TEMPLATE = learningLanCode + "-B%04d.mp3";
            fileName = String.format(Locale.ENGLISH, TEMPLATE, (index + 1));
        }
        return fileName;
    }

    /**
     * Returns a file within the /fiftylanguages/ folder in the SD card
     * 
     * @param fileName
     * @return
     */
    public static final File getFiftyLangFile(String fileName, Context context) {
        // Creates the base folder on each call if it is missing. A fileName starting with "/", as
        // the zip methods build from the last URL segment, still lands inside the folder because
        // File(parent, child) appends the child to the parent. Returns null for a null fileName or
        // when an exception is caught.
        File ret = null;
        try {
            File file = new File(ROOT, "fiftylanguages/");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file != null && fileName != null) {
                ret = new File(file, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns a file within a subfolder within the /fiftylanguages/ folder in the SD card
     * 
     * @param subfolder
     * @param fileName
     * @return
     */
    public static final File getFiftyLangFile(Context context, String subfolder, String fileName) {
        // Same as the single-name overload but one level deeper; a .nomedia marker is created only
        // when this call creates the subfolder, and the subfolder is created even when fileName is
        // null.
        File ret = null;
        try {
            File file = new File(ROOT, "fiftylanguages/" + subfolder + "/");
            if (!file.exists()) {
                file.mkdirs();
                File nomedia = new File(file, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }
            if (file != null && fileName != null) {
                ret = new File(file, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the remote lesson URL with the same one-based, four-digit numbering as getFileName,
     * so index 0 maps to SOUND/0001.mp3 under the language code; null when no code is set.
     */
    public final static String getLessonFileURL(int index) {
        String ret = null;
        String lanCode = Utils.getLearingLanguageCode();
        if (lanCode != null) {
            ret = "http://lessons.example/audio/" + lanCode + "/SOUND/%04d.mp3";
            ret = String.format(Locale.ENGLISH, ret, (index + 1));
        }
        return ret;
    }

    /**
     * Pairs getLocalFile with getLessonFileURL for the same index, so the downloaded bytes land
     * where getLocalFile will later look.
     */
    public static File downloadLessonFile(Context context, int index) throws Exception {
        /** Downloads the lesson file. */
        File file = getLocalFile(context, index);
        String url = getLessonFileURL(index);
        downloadFile(context, file, url);
        return file;
    }

    /**
     * Blocks the calling thread: when the device is offline it throws an exception carrying
     * StringUtils.getStringGoOnline(), otherwise it loads the entire response into memory and
     * writes it over file in one call.
     */
    public static void downloadFile(Context context, File file, String url)
            throws Exception {
        if (!Utils.isDeviceOnline(context)) {
            throw new Exception(StringUtils.getStringGoOnline());
        }
        byte data[] = HttpUtils.getHttpResponse(url);
        FileOutputStream f = new FileOutputStream(file);
        f.write(data);
        f.close();
    }

    /**
     * Appends the anthem file name to a fixed base URL without encoding it.
     */
    public final static String getAnthemFileURL(String anthemFile) {
        return "http://media.example/anthems/" + anthemFile;
    }

    /**
     * Asynchronous variant: the same fetch-and-write runs in doInBackground on a worker thread,
     * and the outcome is delivered in onPostExecute on the main thread. No online check is made
     * first, so a network failure reaches the listener as the stored exception.
     */
    public static void downloadFile(
            final Context context,
            final File file,
            final DownloadCompleteListener dcl,
            final String url) {

        AsyncTask<String, String, String> a = new AsyncTask<String, String, String>() {
            // Written on the worker thread and read in onPostExecute; AsyncTask orders those two
            // calls, so no extra synchronisation is used.
            Exception exception;

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                try {
                    byte data[] = HttpUtils.getHttpResponse(url);
                    FileOutputStream f = new FileOutputStream(file);
                    f.write(data);
                    f.close();
                } catch (Exception e) {
                    this.exception = e;
                    e.printStackTrace();
                }
                // The returned string is always null; only exception tells success from failure.
                return ret;
            }

            @Override
            protected void onPostExecute(String result)
            {
                try {
                    // With a null DownloadCompleteListener the task runs without reporting;
                    // exceptions thrown by the callbacks are caught and printed.
                    if (dcl != null)
                    {
                        if (exception != null)
                        {
                            dcl.exception(exception);
                        }
                        else
                        {
                            dcl.success();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // execute() takes no parameters because url, file and the listener are captured from the
        // enclosing final arguments.
        a.execute();
    }

    /**
     * Gets the file list within a /fiftylanguages/ folder.
     * 
     * @return
     */
    public static final String[] getFileList(FilenameFilter ff) {
        // Lists names directly in the base folder, filtered when a FilenameFilter is given, and
        // sorts them with FilenameComparator.
        String[] ret = null;
        try {
            File file = new File(ROOT, "fiftylanguages/");
            if (ff != null) {
                ret = file.list(ff);
            } else {
                ret = file.list();
            }
            Arrays.sort(ret, new FilenameComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static final String[] getFileList(String subfolder, FilenameFilter ff) {
        // Unlike the top-level overload, a missing or unreadable subfolder, for which File.list
        // returns null, yields an empty array so callers can iterate without a null check; other
        // errors are logged under the DREG tag.
        String[] ret = null;
        try {
            File file = new File(ROOT, "fiftylanguages/" + subfolder + "/");
            if (ff != null) {
                ret = file.list(ff);
            } else {
                ret = file.list();
            }
            if (ret != null) {
                Arrays.sort(ret, new FilenameComparator());
            } else {
                ret = new String[0];
            }
        } catch (Exception e) {
            Log.i("DREG", "DREG=" + Utils.getException(e));
        }
        return ret;
    }

    /**
     * Helper to delete files in a matching folder.
     * 
     * @param ff
     */
    public final static void deleteFiles(FilenameFilter ff) {
        // Deletes direct children of the base folder that pass the filter, or all direct children
        // without one; File.delete does not remove a non-empty directory, so populated subfolders
        // survive.
        try {
            File file = new File(ROOT, "fiftylanguages/");
            File[] files = null;
            if (ff != null) {
                files = file.listFiles(ff);
            } else {
                files = file.listFiles();
            }
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the direct children of the subfolder and then the subfolder itself; a child that is
     * itself a non-empty directory stays, and then the final delete also leaves the folder in
     * place.
     */
    public final static void deleteFolder(String subfolder) {
        try {
            File folder = new File(ROOT, "fiftylanguages/" + subfolder + "/");
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            folder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the App resources (folder with sounds).
     * 
     * @param langNames
     */
    public final static void deleteLanguageFolders(final List<String> langNames) {
        // Same two-level delete as deleteFolder, applied to each direct subdirectory whose name
        // equals one of langNames; plain files with a listed name are left alone because the
        // filter requires isDirectory.
        try {
            File file = new File(ROOT, "fiftylanguages/");
            File[] folders = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && langNames.contains(pathname.getName());
                }

            });
            int folderCount = folders.length;
            for (int a = 0; a < folderCount; a++) {
                File folder = folders[a];
                File[] files = folder.listFiles();
                int fileCount = files.length;
                for (int b = 0; b < fileCount; b++) {
                    files[b].delete();
                }
                folder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports which of langNames exist as subdirectories of the base folder, in listFiles order
     * rather than the order of langNames; returns an empty list when none match or listing fails.
     */
    public final static List<String> listLanguageFolders(final List<String> langNames) {
        List<String> languageSubfolders = new ArrayList<String>();
        try {
            File file = new File(ROOT, "fiftylanguages/");
            File[] folders = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && langNames.contains(pathname.getName());
                }

            });
            int folderCount = folders.length;
            for (int a = 0; a < folderCount; a++) {
                File folder = folders[a];
                languageSubfolders.add(folder.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageSubfolders;
    }

    /**
     * Helper to delete a file in the /fiftylanguages/ folder.
     * 
     * @param fileName
     */
    public final static void deleteFile(String fileName) {
        // Does nothing when the base folder is absent; a missing file just makes delete return
        // false.
        try {
            File file = new File(ROOT, "fiftylanguages/");
            if (file.exists())
            {
                File dFile = new File(file, fileName);
                dFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only from entry to downloadAndExtractZippedMp3File until extraction starts.
     */
    public static boolean isDownloadingLessons() {
        return isDownloadingLessons;
    }

    /**
     * True from the start of extraction until that method returns or throws.
     */
    public static boolean isExtractingLessons() {
        return isExtractingLessons;
    }

    public static String getDownloadingWhat() {
        return downloadingWhat;
    }

    /**
     * Downloads a zip file of lesson mp3 files and extracts them to the SD card.
     */
    public final static void downloadAndExtractZippedMp3File(
            String fileURL, String what, Context context, DownloadAndUnzipListener dl,
            Canceller canceller) throws Exception {

        // Flags are set before any work so that pollers see the download at once, even while the
        // cached-archive check below runs.
        isDownloadingLessons = true;
        downloadingWhat = what;

        try {
            // Keeps the leading slash, so a URL ending in /lessons.zip gives "/lessons.zip", which
            // getFiftyLangFile places directly in the base folder.
            String fileName = fileURL.substring(fileURL.lastIndexOf("/"));
            File outputFile = getFiftyLangFile(fileName, context);
            // Extracted files go to the subfolder named after the current learning-language code,
            // with LESSONS_ before the entry name.
            String lanCode = Utils.getLearingLanguageCode();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            long total = 0;

            // Cleared only when a cached archive opens and its extraction loop finishes without an
            // exception; a corrupt or truncated archive makes ZipFile throw, the exception is
            // printed and the archive is fetched again.
            boolean needsDownloading = true;
            if (outputFile.exists() && outputFile.isFile() && outputFile.length() > 0) {
                // We need to test if the file is corrupted before proceeding.
                try {
                    ZipFile zipFile = new ZipFile(outputFile);

                    // From here pollers see extraction, and downloadedCompleted is reported even
                    // though nothing was downloaded.
                    isExtractingLessons = true;
                    isDownloadingLessons = false;

                    final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    dl.downloadedCompleted();
                    while (!canceller.isCanclled() && entries.hasMoreElements()) {
                        final ZipEntry entry = entries.nextElement();
                        // Only entries whose name ends in .mp3, in any letter case, and that
                        // contain no ".." segment are written; everything else in the archive is
                        // skipped.
                        if (entry.getName().toLowerCase(Locale.ENGLISH).endsWith(".mp3") && !isUnsafeEntryName(entry.getName())) {
                            FileOutputStream fos = new FileOutputStream(
                                    getFiftyLangFile(context, lanCode, "LESSONS_" + entry.getName()));
                            InputStream is = zipFile.getInputStream(entry);
                            // Cancellation is checked between buffer reads as well as between
                            // entries, so a cancel can leave the current MP3 partly written.
                            while (!canceller.isCanclled()) {
                                len1 = is.read(buffer);
                                if (len1 == -1) {
                                    break;
                                }
                                if (len1 > 0) {
                                    fos.write(buffer, 0, len1);
                                }
                            }
                            fos.close();
                            is.close();
                        }
                    }
                    zipFile.close();
                    needsDownloading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (needsDownloading) {
                // The URL is passed through HttpUtils.getServerUrl and connected with a
                // five-second connect timeout; a response other than 200 skips the whole branch
                // and the method returns normally.
                URL url = new URL(HttpUtils.getServerUrl(fileURL));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    long len = urlConnection.getContentLength();

                    InputStream iStream = urlConnection.getInputStream();
                    FileOutputStream out = new FileOutputStream(outputFile);

                    while (!canceller.isCanclled()) {
                        len1 = iStream.read(buffer);
                        if (len1 == -1) {
                            break;
                        }
                        if (len1 > 0) {
                            out.write(buffer, 0, len1);
                            total += len1;
                            // Percentage of the declared length, for example 512000 of 1024000
                            // bytes reports 50; total is a long so total*100 does not overflow for
                            // large archives.
                            dl.progress((int) ((total * 100) / len));
                        }
                    }
                    out.close();
                    iStream.close();
                    urlConnection.disconnect();
                    // A cancelled download leaves an incomplete archive, so it is deleted below
                    // instead of being kept for the cache check on the next call.
                    if (!canceller.isCanclled()) {
                        dl.downloadedCompleted();
                        isExtractingLessons = true;
                        isDownloadingLessons = false;

                        ZipFile zipFile = new ZipFile(outputFile);

                        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (!canceller.isCanclled() && entries.hasMoreElements()) {
                            final ZipEntry entry = entries.nextElement();
                            if (entry.getName().toLowerCase(Locale.ENGLISH).endsWith(".mp3") && !isUnsafeEntryName(entry.getName())) {
                                FileOutputStream fos = new FileOutputStream(
                                        getFiftyLangFile(context, lanCode, "LESSONS_" + entry.getName()));
                                InputStream is = zipFile.getInputStream(entry);
                                // Unlike the cached branch, each entry is copied to its end even
                                // if a cancel arrives; cancellation is only checked between
                                // entries.
                                while ((len1 = is.read(buffer)) != -1) {
                                    if (len1 > 0) {
                                        fos.write(buffer, 0, len1);
                                    }
                                }
                                fos.close();
                                is.close();
                            }
                        }
                        zipFile.close();
                    } else {
                        outputFile.delete();
                    }
                }

            }
        } catch (Exception e) {
            // State is reset on the exception path too, then the exception is rethrown unchanged.
            isDownloadingLessons = false;
            isExtractingLessons = false;
            downloadingWhat = null;
            throw e;
        }
        isDownloadingLessons = false;
        isExtractingLessons = false;
        downloadingWhat = null;
    }

    /**
     * Downloads a zip file and extracts it to the SD card.
     */
    public final static void downloadAndExtractZippedFiles(
            String fileURL, Context context, Canceller canceller,
            DownloadAndUnzipListener dl, String preFix, String subfolder) throws Exception {

        // For a URL ending in words.zip, the download is written to "/TEMP_words.zip" and later
        // renamed to "/words.zip", so a transfer that throws partway leaves the kept archive
        // untouched.
        final String FILE_NAME_TEMP = "/TEMP_" + fileURL.substring(fileURL.lastIndexOf("/") + 1);
        final String fileName = fileURL.substring(fileURL.lastIndexOf("/"));

        File outputFile = getFiftyLangFile(FILE_NAME_TEMP, context);
        File finalFile = getFiftyLangFile(fileName, context);

        boolean isDeviceOnline = Utils.isDeviceOnline(context);

        long finalFileLength = 0;
        if (finalFile.exists() && finalFile.isFile()) {
            finalFileLength = finalFile.length();
        }

        // Throws when already cancelled, or when offline with no non-empty local archive; && binds
        // tighter than ||, so being offline alone is accepted when an archive is kept.
        if (canceller.isCanclled() || !isDeviceOnline && finalFileLength == 0) {
            throw new Exception(context.getString(R.string.go_online_to_install_vocabulary));
        }

        byte[] buffer = new byte[1024];
        int len1 = 0;
        long total = 0;

        // The server is contacted only when there is no local archive or the device is on Wi-Fi;
        // otherwise the kept archive is extracted without network use.
        if ((finalFileLength == 0 || Utils.isConnectedWifi(context)))
        {
            // Not downloaded yet, or on Wi-Fi: compare with the server copy.
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(HttpUtils.getServerUrl(fileURL));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    long len = urlConnection.getContentLength();
                    // Downloads when the declared length differs from the local one, unless the
                    // server declares none (-1) while a local copy exists. Local 0: download;
                    // local 2000, server 2000: reuse; local 2000, server -1: reuse; local 2000,
                    // server 2100: download.
                    if (len != finalFileLength && (finalFileLength == 0 || len != -1)) {

                        InputStream iStream = urlConnection.getInputStream();
                        FileOutputStream out = new FileOutputStream(outputFile);

                        while (!canceller.isCanclled()) {
                            len1 = iStream.read(buffer);
                            if (len1 == -1) {
                                break;
                            }
                            if (len1 > 0) {
                                out.write(buffer, 0, len1);
                                total += len1;
                                // A server without a length reports 0 throughout the transfer
                                // instead of dividing by it.
                                if (len > 0) {
                                    dl.progress((int) ((total * 100) / len));
                                } else {
                                    dl.progress(0);
                                }
                            }
                        }
                        out.close();
                        iStream.close();
                        urlConnection.disconnect();
                        // The same progress callback is reused for extraction and restarts from
                        // the entry count.
                        dl.downloadedCompleted();

                        ZipFile zipFile = new ZipFile(outputFile);
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();

                        // Extraction progress is entries handled over ZipFile.size(), for example
                        // 3 of 12 entries reports 25.
                        int singleProgress = zipFile.size();
                        int count = 0;

                        while (!canceller.isCanclled() && entries.hasMoreElements()) {
                            final ZipEntry entry = entries.nextElement();
                            if (isUnsafeEntryName(entry.getName())) {
                                continue;
                            }
                            FileOutputStream fos = null;
                            // With a subfolder, entries go to fiftylanguages/<subfolder>/ with
                            // preFix prepended; without one, directly into the base folder. This
                            // branch overwrites existing files.
                            if (subfolder != null) {
                                fos = new FileOutputStream(getFiftyLangFile(context, subfolder, preFix + entry.getName()));
                            } else {
                                fos = new FileOutputStream(getFiftyLangFile(preFix + entry.getName(), context));
                            }
                            InputStream is = zipFile.getInputStream(entry);
                            while ((len1 = is.read(buffer)) != -1) {
                                if (len1 > 0) {
                                    fos.write(buffer, 0, len1);
                                }
                            }
                            fos.close();
                            is.close();

                            count++;
                            dl.progress((count * 100) / singleProgress);
                        }
                        zipFile.close();
                        if (!canceller.isCanclled()) {
                            dl.unzippingCompleted();
                        }
                        // Moves the fresh archive to the kept name, whose length later calls
                        // compare against the server's.
                        outputFile.renameTo(finalFile);
                    }
                    else
                    {
                        // Reuse branch: the kept archive is extracted, skipping any target file
                        // that already exists, so a repeat run only fills in what is missing.
                        urlConnection.disconnect();
                        dl.downloadedCompleted();

                        ZipFile zipFile = new ZipFile(finalFile);
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();

                        int singleProgress = zipFile.size();
                        int count = 0;

                        while (!canceller.isCanclled() && entries.hasMoreElements()) {
                            final ZipEntry entry = entries.nextElement();
                            File unzipFile = null;
                            if (subfolder != null) {
                                unzipFile = getFiftyLangFile(context, subfolder, preFix + entry.getName());
                            } else {
                                unzipFile = getFiftyLangFile(preFix + entry.getName(), context);
                            }
                            // Existing files and entries with a ".." segment are skipped but still
                            // counted toward progress.
                            if (!unzipFile.exists() && !isUnsafeEntryName(entry.getName()))
                            {
                                FileOutputStream fos = new FileOutputStream(unzipFile);
                                InputStream is = zipFile.getInputStream(entry);
                                while ((len1 = is.read(buffer)) != -1) {
                                    if (len1 > 0) {
                                        fos.write(buffer, 0, len1);
                                    }
                                }
                                fos.close();
                                is.close();
                            }
                            count++;
                            dl.progress((count * 100) / singleProgress);
                        }
                        zipFile.close();
                        if (!canceller.isCanclled()) {
                            dl.unzippingCompleted();
                        }
                    }
                } else {
                    Log.i("DREG", "NOT_OK=>" + fileURL);
                    // A non-200 response becomes the server-down message.
                    throw new Exception(context.getString(R.string.message_server_down));
                }
            } catch (java.util.zip.ZipException e) {
                if (outputFile.exists()) {
                    outputFile.delete();
                } else if (finalFile.exists()) {
                    finalFile.delete();
                }
                throw e;
            } catch (Exception e) {
                Log.i("DREG", "URL=" + Utils.getException(e));
                e.printStackTrace();
                throw e;
            } finally {
                // Disconnecting in finally also covers the paths that already disconnected above.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        else if (finalFileLength != 0)
        {
            // Extract the previously downloaded file.
            try {
                // Reached when a non-empty archive exists and the device is not on Wi-Fi;
                // extraction uses the same skip-existing rule as the reuse branch.
                dl.downloadedCompleted();

    
                    ZipFile zipFile = new ZipFile(finalFile);
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
    
                    int singleProgress = zipFile.size();
                    int count = 0;
    
                    while (!canceller.isCanclled() && entries.hasMoreElements()) {
                        final ZipEntry entry = entries.nextElement();
                        File unzipFile = null;
                        if (subfolder != null) {
                            unzipFile = getFiftyLangFile(context, subfolder, preFix + entry.getName());
                        } else {
                            unzipFile = getFiftyLangFile(preFix + entry.getName(), context);
                        }
                        if (!unzipFile.exists() && !isUnsafeEntryName(entry.getName()))
                        {
                            FileOutputStream fos = new FileOutputStream(unzipFile);
                            InputStream is = zipFile.getInputStream(entry);
                            while ((len1 = is.read(buffer)) != -1) {
                                if (len1 > 0) {
                                    fos.write(buffer, 0, len1);
                                }
                            }
                            fos.close();
                            is.close();
                        }
                        count++;
                        dl.progress((count * 100) / singleProgress);
                    }
                    zipFile.close();
                if (!canceller.isCanclled()) {
                    dl.unzippingCompleted();
                }
                
            } catch (java.util.zip.ZipException e) {
                // Here a damaged archive is deleted and the call returns normally without
                // unzippingCompleted; any other failure is reported as the go-online message.
                if (finalFile.exists()) {
                    finalFile.delete();
                }
            } catch (Exception e) {
                throw new Exception(context.getString(R.string.go_online_to_install_vocabulary));
            }
        }
    }

    /**
     * Extracts each entry without a ".." segment from outputFile into the subfolder or base folder
     * with preFix, overwriting existing files and checking cancellation only between entries. The
     * preference under key is set to true only after the loop ends uncancelled, so a cancelled or
     * failed extraction leaves the key unset.
     */
    private static void unzipFileHelperdownloadAndExtractZippedFiles(
            Context context,
            SharedPreferences sharedPreferences,
            File outputFile,
            Canceller canceller,
            String subfolder,
            String preFix,
            String key) throws Exception
    {
        int len1;
        ZipFile zipFile = new ZipFile(outputFile);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (!canceller.isCanclled() && entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            if (isUnsafeEntryName(entry.getName())) {
                continue;
            }
            FileOutputStream fos = null;
            if (subfolder != null) {
                fos = new FileOutputStream(getFiftyLangFile(context, subfolder, preFix + entry.getName()));
            } else {
                fos = new FileOutputStream(getFiftyLangFile(preFix + entry.getName(), context));
            }
            byte[] buffer = new byte[1024];
            InputStream is = zipFile.getInputStream(entry);
            while ((len1 = is.read(buffer)) != -1) {
                if (len1 > 0) {
                    fos.write(buffer, 0, len1);
                }
            }
            fos.close();
            is.close();
        }
        zipFile.close();
        
        //Store that we downloaded the file.
        if (key != null && key.length() > 0 && !canceller.isCanclled())
        {
            // commit() writes synchronously, so the flag is stored before the caller moves to the
            // next archive.
            sharedPreferences.edit().putBoolean(key, true).commit();
        }
    }

    /**
     * Splits the entry name on both slash kinds and reports it when any segment is exactly "..":
     * "a/../b.mp3" and a backslash-separated ".." match, while "a..b.mp3" does not.
     */
    private static boolean isUnsafeEntryName(String name) {
        for (String part : name.replace('\\', '/').split("/")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true as soon as any entry's archive, named from the last URL segment, is missing,
     * not a regular file or empty; an empty list gives false.
     */
    public final static boolean isAnyDownloadableFiles(List<DownloadInfo> infos, Context context) {
        boolean ret = false;
        try {
            for (int a = 0; a < infos.size(); a++) {

                DownloadInfo info = infos.get(a);
                String fileURL = info.getFileUrl();

                String fileName = fileURL.substring(fileURL.lastIndexOf("/"));

                File finalFile = getFiftyLangFile(fileName, context);
                if (!finalFile.exists() || !finalFile.isFile() || finalFile.length() <= 0) {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Batch form: handles each DownloadInfo in order and stops at the first one reached after
     * cancellation or while offline. A failure in one entry is printed and the loop moves on to
     * the next, so per-entry errors are not thrown to the caller.
     */
    public final static void downloadAndExtractZippedFiles(
            List<DownloadInfo> infos, Context context,
            SharedPreferences prefs, Canceller canceller) throws Exception {
        try {
            for (int a = 0; a < infos.size(); a++)
            {
                try {
                    if (canceller.isCanclled() || !Utils.isDeviceOnline(context)) {
                        break;
                    }
                    
                    DownloadInfo info = infos.get(a);
                    String fileURL = info.getFileUrl();
                    String preFix = info.getFilePrefix();
                    String key = info.getKey();
                    String subfolder = info.getSubfolder();
                    String fileName = fileURL.substring(fileURL.lastIndexOf("/"));
                    
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;
                    
                    File finalFile = getFiftyLangFile(fileName, context);
                    long finalFileLength = 0;
                    if (finalFile.exists() && finalFile.isFile()) {
                        finalFileLength = finalFile.length();
                    }
                    
                    // Same download decision as the single-archive method: contact the server only
                    // without a local archive or on Wi-Fi.
                    if ((finalFileLength == 0 || Utils.isConnectedWifi(context)))
                    {
                        // Not downloaded yet, or on Wi-Fi: compare with the server copy.
                        HttpURLConnection urlConnection = null;
                        try {
                            URL url = new URL(HttpUtils.getServerUrl(fileURL));
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();
                            
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                
                                long len = urlConnection.getContentLength();
                                // Same length test as the single-archive method: reuse the local
                                // archive when lengths match, or when the server declares none and
                                // a local copy exists.
                                if (len != finalFileLength && (len != -1 || finalFileLength == 0)) {
                                    
                                    InputStream iStream = urlConnection.getInputStream();
                                    // Bytes go to a sibling .part file, so the archive under the
                                    // real name is only replaced by a finished transfer.
                                    File partFile = new File(finalFile.getPath() + ".part");
                                    FileOutputStream out = new FileOutputStream(partFile);
                                    
                                    while (!canceller.isCanclled()) {
                                        len1 = iStream.read(buffer);
                                        if (len1 == -1) {
                                            break;
                                        }
                                        if (len1 > 0) {
                                            out.write(buffer, 0, len1);
                                            total += len1;
                                        }
                                    }
                                    out.close();
                                    iStream.close();
                                    urlConnection.disconnect();
                                    
                                    // The part file is promoted and extracted only if not
                                    // cancelled, the byte count matches the declared length or
                                    // none was declared, and the rename succeeds; for example 4200
                                    // of 5000 bytes deletes it, leaving the old archive and the
                                    // key as they were.
                                    if (!canceller.isCanclled() && (len == -1 || total == len) && partFile.renameTo(finalFile)) {
                                        unzipFileHelperdownloadAndExtractZippedFiles(context, prefs, finalFile, canceller, subfolder, preFix, key);
                                    } else {
                                        partFile.delete();
                                    }
                                } else {
                                    urlConnection.disconnect();
                                    // Lengths match: the local archive is extracted again,
                                    // overwriting existing files and setting the key again.
                                    unzipFileHelperdownloadAndExtractZippedFiles(context, prefs, finalFile, canceller, subfolder, preFix, key);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                    else if (finalFileLength != 0)
                    {
                        // Extract the previously downloaded file.
                        try {
                            // Not on Wi-Fi and a local archive exists: extract it without
                            // contacting the server.
                            unzipFileHelperdownloadAndExtractZippedFiles(context, prefs, finalFile, canceller, subfolder, preFix, key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Gets the available space external memory in bytes.
     * 
     * @return long
     */
    public static long getExternalAvailableSpaceInBytes() {
        // Returns -1 when StatFs fails. The long cast happens before multiplying, so 1,000,000
        // blocks of 4096 bytes give 4,096,000,000 instead of wrapping past the int range.
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(ROOT.getPath());
            availableSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * Integer division truncates, so the -1 error value becomes 0 here and in the MB and GB
     * variants, and 1,572,864 bytes report as 1 MB.
     */
    public static long getExternalAvailableSpaceInKB() {
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static long getExternalAvailableSpaceInGB() {
        return getExternalAvailableSpaceInBytes() / SIZE_GB;
    }
}
