/** Salary platform library replacement (kd.swc.hsbp): object helpers. */
package kd.swc.hsbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class SWCObjectUtils {
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o);
    }
}
