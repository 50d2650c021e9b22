package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.VersionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads the audio or image package recorded in the preferences ("isImage",
 * "downloadingItemName", "downloadingItemDbName") into filePath, continuing a partly downloaded
 * file, then unzips it into the voice folder, where the word lists and games look for sounds and
 * pictures, and records it as installed. DownloadPackageService starts it through
 * {@link #start}; SplashActivity starts it again for a file an earlier session left
 * ("downloadedFilePath"). While it runs, "isExtracting" is set, so no second download starts.
 * <p>
 * The packages are served from {@link #PACKAGE_SERVER} (through {@link ApiClient#route}):
 * audio/&lt;language&gt;.zip with its version in audio/&lt;language&gt;.version (language in lower
 * case without spaces), and image/&lt;dbName&gt;.zip.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean> {

    static final String PACKAGE_SERVER = "http://packages.example/";

    private final Context context;
    private final String filePath;
    private final SharedPreferences prefs;
    private final boolean isImage;
    private final String languageName;

    public FileDownloadTask(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        isImage = prefs.getBoolean("isImage", false);
        languageName = prefs.getString("downloadingItemName", "");
    }

    /**
     * Starts downloading the image package (isImage) or the audio package of the language
     * productId, unless a download is already running.
     */
    public static void start(Context context, boolean isImage, String productId) {
        // Checked before the zip is deleted, so a running download keeps its partial file.
        if (AppHelper.isExtracting(context)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbName = prefs.getString("dbName", "pkg_iLP_ldprodlangpkg");
        // Audio zips are named from productId; for example, "Brazilian Portuguese" gives
        // brazilianportuguese.zip. Image zips are named dbName plus "_image".
        String name = isImage ? dbName + "_image" : productId.toLowerCase(Locale.ENGLISH).replace(" ", "");
        File file = new File(prefs.getString("extractionPath", ""), name + ".zip");
        // A new request starts from the beginning.
        file.delete();
        // commit, not apply: the new task's constructor reads isImage and downloadingItemName, so
        // they must be stored before it is created.
        prefs.edit()
                .putBoolean("isImage", isImage)
                .putString("downloadingItemName", productId)
                .putString("downloadingItemDbName", dbName)
                .putString("downloadedFilePath", file.getPath())
                .commit();
        // Run beside the app's other tasks, which share AsyncTask's serial executor.
        new FileDownloadTask(context.getApplicationContext(), file.getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For example, "Brazilian Portuguese" with ".zip" gives PACKAGE_SERVER +
     * "audio/brazilianportuguese.zip".
     */
    static String audioUrl(String languageName, String suffix) {
        return PACKAGE_SERVER + "audio/" + languageName.toLowerCase(Locale.ENGLISH).replace(" ", "") + suffix;
    }

    @Override
    protected void onPreExecute() {
        // Set on the main thread before doInBackground runs and cleared in its finally, so start
        // refuses a second download during the run but allows the one onPostExecute starts.
        prefs.edit().putBoolean("isExtracting", true).commit();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(filePath);
        try {
            String url = isImage ? PACKAGE_SERVER + "image/" + prefs.getString("downloadingItemDbName", "") + ".zip"
                    : audioUrl(languageName, ".zip");
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.route(url)).openConnection();
            // Only a file holding bytes asks for the rest; a missing or empty file (length 0) is
            // fetched whole.
            if (file.length() > 0) {
                connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                // A full answer replaces what the file held, a partial one continues it.
                copy(connection.getInputStream(), new FileOutputStream(file, status == HttpURLConnection.HTTP_PARTIAL));
            } else if (status != 416) {
                // 416 (range not satisfiable) means the file is already whole; any other answer
                // ends this download for good.
                connection.disconnect();
                file.delete();
                prefs.edit().putString("downloadedFilePath", "").commit();
                return false;
            }
            // Reached after a 200, a 206 or a 416; in each case the file on disk is taken as
            // complete.
            connection.disconnect();

            // The zip is deleted only after extraction, so an IOException while unzipping leaves
            // it for the next start.
            new ZipExtractor(new FileInputStream(file), prefs.getString("extractionPath", "") + "voice/", file.getName()).extract();
            file.delete();
            SharedPreferences.Editor editor = prefs.edit().putString("downloadedFilePath", "");
            if (isImage) {
                editor.putBoolean("complete", true);
            }
            editor.commit();
            if (!isImage) {
                // If the version cannot be read (null), the stored version stays as it was and the
                // install still counts.
                String version = ApiClient.get(audioUrl(languageName, ".version"));
                if (version != null) {
                    VersionStore versionStore = new VersionStore(context);
                    versionStore.open(context);
                    versionStore.setVersion(languageName.toLowerCase(Locale.ENGLISH), version);
                    versionStore.close(context);
                }
                // The language's audio package wants no download any more.
                ArrayList<String> installed = new ArrayList<String>();
                installed.add(languageName);
                DatabaseUtils.init(context);
                DatabaseUtils.postponeAudioUpdates(installed);
            }
            return true;
        } catch (IOException e) {
            // The partly downloaded file stays for the next start.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every return and on an exception, so isExtracting is never left set after
            // the task ends.
            prefs.edit().putBoolean("isExtracting", false).commit();
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        System.out.println("package download " + (isImage ? "image" : languageName) + " done: " + done);
        if (done && !isImage) {
            // Audio packages queued for download are fetched one after the other.
            DatabaseUtils.init(context);
            String next = DatabaseUtils.getUninstalledAudioLanguage();
            // The language just installed is skipped, so a language still listed as uninstalled
            // cannot restart itself in a loop.
            if (next != null && !next.equalsIgnoreCase(languageName)) {
                start(context, false, next);
            }
        }
    }

    /**
     * Both streams are closed even when reading or writing fails.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
