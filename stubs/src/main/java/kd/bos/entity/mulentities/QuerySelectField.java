/** Stand-in for the host platform's QuerySelectField: a field a query structure selects, by its dotted alias. */
package kd.bos.entity.mulentities;

import java.io.Serializable;

public class QuerySelectField implements Serializable {
    private final String alias;

    public QuerySelectField(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
