/** Host platform stand-in (kd.bos): the control of a multi-select combo field. */
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
