package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Back-off of failed loads per network: after a failure the next load waits 5 s, after two 30 s,
 * after more 2 minutes. A successful load clears the record.
 */
class FrequencyLimiter {
    private final Map<String, long[]> records = new HashMap<>();

    FrequencyLimiter() {
    }

    synchronized boolean canLoad(String key) {
        long[] record = records.get(key);
        if (record == null) return true;
        long count = record[0];
        long wait = count <= 1 ? 5000L : count == 2 ? 30000L : 120000L;
        return System.currentTimeMillis() - record[1] >= wait;
    }

    synchronized void recordLoad(String key) {
        long[] record = records.get(key);
        long count = record != null ? record[0] + 1 : 1;
        records.put(key, new long[]{count, System.currentTimeMillis()});
    }

    synchronized void clearLoadRecord(String key) {
        records.remove(key);
    }
}
