/** Stand-in for the host platform's OperateOption: named option values of an operation. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    @SuppressWarnings("unchecked")
    public boolean tryGetVariableValue(String name, kd.bos.dataentity.RefObject<?> value) {
        ((kd.bos.dataentity.RefObject<Object>) value).setValue(variables.get(name));
        return variables.containsKey(name);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }
}
