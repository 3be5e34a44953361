/** Host platform stand-in (kd.bos): the event a list fires before it opens a bill. */
package kd.bos.list.events;

import java.util.EventObject;

public class BeforeShowBillFormEvent extends EventObject {
    private kd.bos.bill.BillShowParameter parameter;
    private boolean cancel = false;

    public BeforeShowBillFormEvent(Object source, kd.bos.bill.BillShowParameter parameter) {
        super(source);
        this.parameter = parameter;
    }

    public kd.bos.bill.BillShowParameter getParameter() {
        return parameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
