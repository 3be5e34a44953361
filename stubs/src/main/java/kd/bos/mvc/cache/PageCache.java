/** Host platform stand-in (kd.bos): a page's cache, shared by page id. */
package kd.bos.mvc.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    /**
     * Every page's values sit in one static in-process map that nothing here ever clears, so a
     * page id keeps its values for the life of the JVM, and a new PageCache for the same id sees
     * them; the platform keeps page caches in its distributed cache service instead.
     */
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();
    private final Map<String, String> values;

    public PageCache(String pageId) {
        this.values = PAGES.computeIfAbsent(pageId, k -> new LinkedHashMap<>());
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(Map<String, String> all) {
        values.putAll(all);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Map<String, String> getAll() {
        return values;
    }
}
