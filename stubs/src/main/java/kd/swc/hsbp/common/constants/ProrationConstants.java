/** Salary platform library replacement (kd.swc.hsbp): the preset salary items of proration (denominator and numerator days). */
package kd.swc.hsbp.common.constants;

public class ProrationConstants {
    public static final Long DENOMINATOR_SALARYITEM_ID = 1010L;
    public static final Long NUMERATOR_SALARYITEM_ID = 1020L;
}
