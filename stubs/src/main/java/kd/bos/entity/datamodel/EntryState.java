/** Host platform stand-in (kd.bos): the rows selected in an entry grid. */
package kd.bos.entity.datamodel;

public class EntryState {
    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** The row with the focus: the first selected row, or -1. */
    public int getFocusRow() {
        return selectedRows.length > 0 ? selectedRows[0] : -1;
    }
}
