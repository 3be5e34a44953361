/** Host platform stand-in (kd.bos): the status of a bill shown in a form. */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
