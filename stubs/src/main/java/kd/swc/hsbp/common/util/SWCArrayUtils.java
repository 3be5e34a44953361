/** Salary platform library replacement (kd.swc.hsbp): array helpers. */
package kd.swc.hsbp.common.util;

public class SWCArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
