/** Host platform stand-in (kd.bos): the entry-row operations of a form's model. */
package kd.bos.entity.datamodel;

public interface IEntryOperate {
    int createNewEntryRow(String entryKey);

    int insertEntryRow(String entryKey, int row);

    int[] appendEntryRow(String entryKey, int row, int count);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter);

    void deleteEntryRows(String entryKey, int[] rows);

    void deleteEntryData(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int getEntryRowCount(String entryKey);
}
