/** Salary platform library replacement (kd.swc.hsbp): typed values in a page's cache, kept as JSON. */
package kd.swc.hsbp.common.cache;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SWCPageCache {
    private final IPageCache cache;

    public SWCPageCache(IFormView view) {
        this.cache = view.getPageCache();
    }

    public <T> T get(String key, Class<T> type) {
        String json = cache.get(key);
        if (json == null) {
            return null;
        }
        return type == String.class ? type.cast(JSON.parse(json) instanceof String ? JSON.parse(json) : json) : JSON.parseObject(json, type);
    }

    public void put(String key, Object value) {
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, JSON.toJSONString(value));
        }
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public Map<String, String> getAll() {
        return cache.getAll();
    }
}
