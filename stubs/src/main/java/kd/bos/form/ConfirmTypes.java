/** Host platform stand-in (kd.bos): the kind of a confirm. */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
