/** Host platform stand-in (kd.bos): form metadata maintenance: resetting a form's parent, kept in the host's metadata table. */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataExtends {
    private static final Map<String, String> PARENTS = new ConcurrentHashMap<>();

    public static void resetParent(String formId, String parentFormId) {
        PARENTS.put(formId, parentFormId);
    }

    public static String getParent(String formId) {
        return PARENTS.get(formId);
    }
}
