/** Salary platform library replacement (kd.swc.hsbp): application cache regions, in this process. */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SWCAppCache implements ISWCAppCache {
    private static final Map<String, SWCAppCache> REGIONS = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, k -> new SWCAppCache());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        return (T) values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }
}
