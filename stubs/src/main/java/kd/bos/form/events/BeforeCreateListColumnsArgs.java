/** Host platform stand-in (kd.bos): the event a list fires before it builds its columns. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeCreateListColumnsArgs extends EventObject {
    private java.util.List<kd.bos.list.IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, java.util.List<kd.bos.list.IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public java.util.List<kd.bos.list.IListColumn> getListColumns() {
        return listColumns;
    }
}
