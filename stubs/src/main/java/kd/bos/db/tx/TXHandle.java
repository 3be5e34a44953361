/** Host platform stand-in (kd.bos): a transaction; closing it commits, or rolls back when marked. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private final TXHandle outer;
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    Map<String, Connection> connections() {
        return outer == null ? connections : outer.connections();
    }

    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    public void close() {
        TX.end(this, outer);
        if (outer != null) {
            return;
        }
        for (Connection c : connections.values()) {
            try {
                if (rollback) {
                    c.rollback();
                } else {
                    c.commit();
                }
                c.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        connections.clear();
    }
}
