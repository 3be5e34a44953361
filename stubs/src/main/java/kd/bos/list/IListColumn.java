/** Host platform stand-in (kd.bos): a column of a list. */
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();
}
