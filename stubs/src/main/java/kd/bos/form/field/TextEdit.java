/** Host platform stand-in (kd.bos): the control of a field. */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
