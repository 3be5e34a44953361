/** Salary platform library replacement (kd.swc.hsbp): string helpers. */
package kd.swc.hsbp.common.util;

public class SWCStringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static String[] split(String s, String separator) {
        return s == null ? null : org.apache.commons.lang3.StringUtils.split(s, separator);
    }
}
