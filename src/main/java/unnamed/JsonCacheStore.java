/*
 * Fetches JSON text over HTTP and reads or writes it as named files in the app's cache directory,
 * turning the text into a JSONObject where asked. Both loaders return null on empty text, parse
 * errors or any thrown error, so callers only ever see a JSONObject or null. A cache file's
 * last-modified time stands for the moment it was written, which lets callers judge its age.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Download and cache json responses
 */
class JsonCacheStore {

    static JSONObject loadJsonFromUrl(String url) {
        try {
            String jsonString = readUrl(url);

            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }

        } catch (Throwable th) {
            //nothing
        }

        return null;
    }

    static JSONObject loadJsonFromCache(Context context, String jsonName) {
        try {
            String jsonString = readCacheFile(context, jsonName);

            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (Throwable th) {
            //nothing
        }

        return null;
    }

    /**
     * Connect and read timeouts are each 10000 ms, and a Custom-User-Agent header is sent. Only an
     * HTTP 200 response body is returned; anything else gives null.
     */
    static String readUrl(String url) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Custom-User-Agent", "MAD-SUPPORT");
            urlConnection.setDoInput(true);
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);

            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(urlConnection.getInputStream(), 1024);
            }

        } catch (Throwable ignored) {
            //nothing
        }

        return null;
    }

    /**
     * The cache directory is created if needed before the lookup. A missing or unreadable file
     * gives null, and the finally block closes the input stream on every path.
     */
    static String readCacheFile(Context context, String jsonName) {
        InputStream input = null;
        try {
            ensureCacheDir(context);

            File file = new File(context.getCacheDir(), jsonName);
            if (file.exists() && file.canRead()) {
                input = new FileInputStream(file);
                return readStream(input, 1024);
            }
        } catch (Throwable ignored) {
            //nothing
        } finally {
            IoUtils.closeQuietly(input);
        }

        return null;
    }

    static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            context.getCacheDir().mkdirs();
        }
    }

    /**
     * Returns 0 when the file is absent, which CachedJsonRequest reads as an expired cache.
     */
    static long getCacheTime(Context context, String jsonName) {
        File file = new File(context.getCacheDir(), jsonName);

        return file.exists() ? file.lastModified() : 0L;
    }

    /**
     * Replaces the whole file with the UTF-8 bytes of the text. Failures are printed, not thrown.
     */
    static void writeCacheFile(Context context, String jsonString, String jsonName) {

        FileOutputStream outputStream = null;

        try {
            ensureCacheDir(context);
            File file = new File(context.getCacheDir(), jsonName);

            outputStream = new FileOutputStream(file);
            outputStream.write(jsonString.getBytes("UTF-8"));
            outputStream.flush();
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }


    /**
     * Reads UTF-8 text in chunks of bufferSize chars until the end of the stream, then closes both
     * the reader and the stream. On an error it returns whatever was read so far, possibly an
     * empty string, and never null.
     */
    private static String readStream(InputStream stream, int bufferSize) {
        Reader reader = null;
        char[] buffer = new char[bufferSize];
        StringBuilder data = new StringBuilder();

        try {
            reader = new InputStreamReader(stream, "UTF-8");

            int read = reader.read(buffer);

            while (read != -1) {
                data.append(buffer, 0, read);
                read = reader.read(buffer);
            }
        } catch (Throwable ignored) {
            //nothing
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(stream);
        }
        return data.toString();
    }


}
