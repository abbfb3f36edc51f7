/*
 * Loads a JSON document for a URL. It prefers the network when the cached copy is stale and a
 * connection is up, and otherwise falls back to the file cache under the loader's cache key;
 * subclasses turn the JSON into T. Only a response whose status field is 1 is cached and returned.
 * Anything else falls through to the cache, so parse may receive null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class JsonLoader<T>
{
    private String cacheKey;
    private Context context;

    JsonLoader(final Context context, final String cacheKey) {
        this.context = context;
        this.cacheKey = cacheKey;
    }

    public T load(final String url) {
        return this.load(url, false);
    }

    public T load(final String url, final boolean cacheOnly) {
        // Throws before any I/O if the context or the cache key is null.
        this.validate();
        final long cacheTime = JsonCache.getCacheTime(this.context, this.cacheKey);
        // The cache is stale when missing or older than the stored request TTL
        final boolean expired = cacheTime <= 0L || System.currentTimeMillis() - cacheTime >= AppRequestTtlPrefs.getRequestTtl(this.context, 0L);
        final boolean isNetworkConnected = NetworkUtils.isNetworkConnected(this.context);
        // With the stored TTL at its default of 0, any cache counts as expired, so a connected
        // load always tries the network first. With a TTL of 3600000 and a file written ten
        // minutes ago, the cached copy is used.
        if (!cacheOnly && expired && isNetworkConnected) {
            final JSONObject json = JsonCache.loadJson(url);
            // A failed download or one without status 1 is not saved, so the older cache stays in
            // place and its content is returned below.
            if (json != null && json.optInt("status") == 1) {
                this.saveCache(json);
                return this.parse(json);
            }
        }
        // When cacheOnly is set, the network is skipped even if there is no cache file, and parse
        // then receives null.
        return this.parse(JsonCache.loadCachedJson(this.context, this.cacheKey));
    }

    protected abstract T parse(final JSONObject jsonObject);

    /**
     * Does nothing if the context, the data or the key is null.
     */
    protected void saveCache(final String data) {
        if (this.context != null && data != null && this.cacheKey != null) {
            JsonCache.writeCache(this.context, data, this.cacheKey);
        }
    }

    protected void saveCache(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.saveCache(jsonObject.toString());
        }
    }

    private void validate() {
        if (this.cacheKey == null || this.context == null) {
            throw new NullPointerException("jsonName or context must be not null");
        }
    }
}
