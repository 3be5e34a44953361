/** Salary platform library replacement (kd.swc.hsbp): caches the values of an enum config (hsbs_enumconfig) for formulas. */
package kd.swc.hsbp.business.formula.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class EnumConfigCacheUtils {
    public static final String REGION = "enumconfig";

    /** Puts the stored enum config's values (enum value to name) into the cache under its id. */
    public static void putEnumValueToCache(Long id) {
        DynamicObject cfg = Store.find("hsbs_enumconfig", id);
        if (cfg == null) {
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (DynamicObject row : cfg.getDynamicObjectCollection("entryentity")) {
            values.put(row.getString("enumvalue"), row.getString("enumname"));
        }
        SWCAppCache.get(REGION).put(String.valueOf(id), values);
    }
}
