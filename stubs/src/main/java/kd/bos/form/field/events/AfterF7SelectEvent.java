/** Host platform stand-in (kd.bos): the event fired after an F7 pick was set into its field. */
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {
    private kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedRowCollection;

    public AfterF7SelectEvent(Object source, kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedRowCollection) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}
