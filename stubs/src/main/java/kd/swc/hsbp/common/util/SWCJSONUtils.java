/** Salary platform library replacement (kd.swc.hsbp): JSON helpers (fastjson). */
package kd.swc.hsbp.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public class SWCJSONUtils {
    public static String toString(Object o) throws java.io.IOException {
        return JSON.toJSONString(o);
    }

    public static Map<String, Object> jsonToMap(String json) {
        return json == null ? null : JSON.parseObject(json);
    }
}
