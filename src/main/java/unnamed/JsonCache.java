/*
 * Fetches text over HTTP and keeps copies as files in the app's cache directory, named by a
 * caller-given key, and parses either source into a JSONObject. JsonLoader chooses between the two
 * by comparing getCacheTime with a stored TTL. The download, cache read, cache write and stream
 * read catch their own exceptions, so their failures reach callers as null or missing data rather
 * than as exceptions.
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
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonCache {

    /**
     * Returns null when the download fails, the body is empty, or the body is not a JSON object.
     */
    public static JSONObject loadJson(String url) {
        try {
            String response = downloadText(url);
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response);
            }
        } catch (Exception ignored) {}
        return null;
    }

    public static JSONObject loadCachedJson(Context context, String cacheKey) {
        try {
            String response = readCachedText(context, cacheKey);
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response);
            }
        } catch (Exception ignored) {}
        return null;
    }

    public static String downloadText(String url) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "APP_CAT_FACE");
            connection.setDoInput(true);
            // Connect and read timeouts are 20 seconds each.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            connection.connect();
            // Any status other than 200 yields null without the body being read.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(connection.getInputStream(), 1024);
            }
        } catch (Exception e) {}
        return null;
    }

    public static String readCachedText(Context context, String cacheKey) {
        FileInputStream inputStream = null;
        try {
            ensureCacheDir(context);
            File cacheFile = new File(context.getCacheDir(), cacheKey);
            // A missing or unreadable file is reported as null, which loadCachedJson treats the
            // same as an empty file.
            if (!cacheFile.exists() || !cacheFile.canRead()) return null;

            inputStream = new FileInputStream(cacheFile);
            return readStream(inputStream, 1024);

        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    public static void ensureCacheDir(Context context) {
        // mkdir creates only the last directory level and its result is ignored; if the directory
        // still does not exist, the following file operation fails into the caller's catch.
        if (!context.getCacheDir().exists()) context.getCacheDir().mkdir();
    }

    public static long getCacheTime(Context context, String cacheKey) {
        File cacheFile = new File(context.getCacheDir(), cacheKey);
        // Gives the modification time in milliseconds since the epoch, or 0 when the file is
        // absent, which JsonLoader reads as having no cache.
        return cacheFile.exists() ? cacheFile.lastModified() : 0;
    }

    /**
     * @param data string data of .json
     */
    public static void writeCache(Context context, String data, String cacheKey) {
        FileOutputStream out = null;
        try {
            ensureCacheDir(context);
            File cacheFile = new File(context.getCacheDir(), cacheKey);
            // The stream is opened without append, so any earlier content stored under the same
            // key is replaced.
            out = new FileOutputStream(cacheFile);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 in chunks of bufSize chars, then closes both the reader
     * and the stream. A read error stops the loop, and whatever text was appended so far is
     * returned.
     */
    public static String readStream(InputStream stream, int bufSize) {
        char[] buffer = new char[bufSize];
        StringBuilder out = new StringBuilder();
        Reader in = null;
        try {
            in = new InputStreamReader(stream, StandardCharsets.UTF_8);
            int read;
            do {
                read = in.read(buffer);
                if (read != -1) out.append(buffer, 0, read);
            }
            while (read != -1);
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(stream);
        }
        return out.toString();
    }
}
