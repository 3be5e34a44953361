/** Host platform stand-in (kd.bos): objects to JSON and back (fastjson). */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object o) {
        return JSON.toJSONString(o);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return json == null ? null : JSON.parseObject(json, type);
    }
}
