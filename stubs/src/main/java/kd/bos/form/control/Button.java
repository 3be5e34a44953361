/** Host platform stand-in (kd.bos): a button. */
package kd.bos.form.control;

public class Button extends Control {
}
