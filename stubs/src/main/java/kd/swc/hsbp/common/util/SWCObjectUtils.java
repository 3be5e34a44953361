/** Salary platform library replacement (kd.swc.hsbp): object helpers. */
package kd.swc.hsbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class SWCObjectUtils {
    /** Empty as ObjectUtils says, or an id of 0 (an empty reference read by getLong). */
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o) || (o instanceof Long && (Long) o == 0L);
    }
}
