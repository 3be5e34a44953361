/** Host platform stand-in (kd.bos): how an import file's columns map to an entity's fields. */
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportEntityMapping {
    private final Map<String, ColInfo> cols = new LinkedHashMap<>();

    public Map<String, ColInfo> getCols() {
        return cols;
    }

    /** A column of the file: its field and whether it must have a value. */
    public static class ColInfo {
        private final String fieldKey;
        private boolean mustInput;

        public ColInfo(String fieldKey, boolean mustInput) {
            this.fieldKey = fieldKey;
            this.mustInput = mustInput;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public boolean isMustInput() {
            return mustInput;
        }

        public void setMustInput(boolean mustInput) {
            this.mustInput = mustInput;
        }
    }
}
