/** Host platform stand-in (kd.bos): a common filter column on a basedata field. */
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {
    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }
}
