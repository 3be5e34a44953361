/** Host platform stand-in (kd.bos): the button the user answered a confirm with, and its number. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes(6), No(7), Cancel(2), OK(1), None(0);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
