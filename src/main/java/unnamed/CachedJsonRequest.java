/*
 * Loads a JSON object from a URL or from a named cache file and hands it to a subclass's
 * parseResponse for conversion. Each load compares the cache file's age with a stored time-to-live
 * and goes to the network only when the cache is stale and a connection exists. A response with
 * status 1 is written to the cache before it is parsed.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class CachedJsonRequest<T> {
    private Context context;
    private String cacheName;


    CachedJsonRequest(Context context, String cacheName) {
        this.context = context;
        this.cacheName = cacheName;
    }

    protected abstract T parseResponse(JSONObject json);

    public T load(String apiUrl) {
        return loadInternal(apiUrl, false);
    }

    /**
     * ignoreCacheLifetime is always false through load, so the network branch depends only on
     * staleness and connectivity. parseResponse may receive null on the cache path when no
     * readable cache file exists, so subclasses must handle a null argument.
     */
    private T loadInternal(final String url, boolean ignoreCacheLifetime) {
        checkArguments();

        // With no cache file the time is 0, so the cache counts as expired. With the default TTL
        // of 0, the elapsed time is always at least 0, so every connected call refetches.
        long lastCacheTime = JsonCacheStore.getCacheTime(context, cacheName);
        // cache lifetime
        long requestTtl = RequestTtlPrefs.getRequestTtl(context, 0L);
        // check if ttl is expired
        boolean isCacheExpired = lastCacheTime <= 0 || (System.currentTimeMillis() - lastCacheTime >= requestTtl);
        // check network availability
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);

        JSONObject json = null;

        if (!ignoreCacheLifetime && isCacheExpired && isNetworkConnected) {
            json = JsonCacheStore.loadJsonFromUrl(url);

            if (json != null) {
                int status = json.optInt("status");
                if (status == 1) {
                    saveJson(json);
                    return parseResponse(json);
                } else if (status == 0) {
                    // Status 0, which optInt also returns when the field is missing, gives null
                    // without touching the cache. Any other status, or a null response, falls
                    // through to the cached copy.
                    return null;
                }
            }
        }

        // if the request failed or was skipped, read from cache
        return parseResponse(JsonCacheStore.loadJsonFromCache(context, cacheName));
    }

    protected void saveCache(String json) {
        if (context != null && json != null && cacheName != null) {
            JsonCacheStore.writeCacheFile(context, json, cacheName);
        }
    }

    protected void saveJson(JSONObject json) {
        if (json != null) {
            saveCache(json.toString());
        }
    }

    private void checkArguments() {
        if (cacheName == null || context == null) {
            throw new NullPointerException("jsonName or context must be not null");
        }
    }


}
