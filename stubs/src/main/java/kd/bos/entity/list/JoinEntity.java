/** Stand-in for the host platform's JoinEntity: an entity joined into a query structure under an alias. */
package kd.bos.entity.list;

import java.io.Serializable;

public class JoinEntity implements Serializable {
    private final String alias;
    private final String entityName;
    private final String displayName;

    public JoinEntity(String alias, String entityName, String displayName) {
        this.alias = alias;
        this.entityName = entityName;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
