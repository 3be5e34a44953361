/** Salary platform library replacement (kd.swc.hsbp): which formulas (hsas_formulabase) reference each item or function, by its unique code. */
package kd.swc.hsbp.business.formula.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class FormulaCacheUtils {
    /** Unique code to the ids of the formulas whose "refcodes" (comma separated) name it. */
    public static Map<String, List<String>> getItemOrFuncCacheMap() {
        Map<String, List<String>> map = new HashMap<>();
        for (DynamicObject f : Store.rows("hsas_formulabase")) {
            String codes = f.getString("refcodes");
            if (codes == null) {
                continue;
            }
            for (String code : codes.split(",")) {
                if (!code.trim().isEmpty()) {
                    map.computeIfAbsent(code.trim(), k -> new ArrayList<>()).add(String.valueOf(f.getPkValue()));
                }
            }
        }
        return map;
    }
}
