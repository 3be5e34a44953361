/** Host platform stand-in (kd.bos): the grid of an entry: its selected rows and the listeners of its cells and hyperlinks. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.EntryState;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<CellClickListener> cellListeners = new ArrayList<>();

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return entryState.getSelectedRows();
    }

    /** The user selects rows; the first becomes the entry's current row. */
    public void selectRows(int... rows) {
        entryState.setSelectedRows(rows);
        if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, rows[0]);
        }
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellListeners.add(listener);
    }

    /** The user clicks a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int row) {
        view.getModel().setEntryCurrentRowIndex(key, row);
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, row);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }

    /** The user clicks a cell. */
    public void cellClick(String fieldKey, int row) {
        view.getModel().setEntryCurrentRowIndex(key, row);
        CellClickEvent e = new CellClickEvent(this, fieldKey, row);
        for (CellClickListener l : new ArrayList<>(cellListeners)) {
            l.cellClick(e);
        }
    }
}
