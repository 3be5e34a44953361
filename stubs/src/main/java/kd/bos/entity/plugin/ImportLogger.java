/** Host platform stand-in (kd.bos): the log of an import. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class ImportLogger {
    private final List<String> messages = new ArrayList<>();

    public void log(int row, String message) {
        messages.add(row + ": " + message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
