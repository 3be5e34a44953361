/** Host platform stand-in (kd.bos): transactions; SQL run inside one shares its connection per route. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DBRoute;

public class TX {
    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle h = new TXHandle(CURRENT.get());
        CURRENT.set(h);
        return h;
    }

    static void end(TXHandle h, TXHandle outer) {
        if (CURRENT.get() == h) {
            CURRENT.set(outer);
        }
    }

    /** The route's connection of the current transaction (not to be closed by the caller), or null outside one. */
    public static Connection connectionInTX(DBRoute route) throws SQLException {
        TXHandle h = CURRENT.get();
        if (h == null) {
            return null;
        }
        Connection c = h.connections().get(route.getRouteKey());
        if (c == null) {
            c = route.connect();
            c.setAutoCommit(false);
            h.connections().put(route.getRouteKey(), c);
        }
        return c;
    }
}
