/** Salary platform library replacement (kd.swc.hsbp): runs SQL on a DB route, inside the current transaction when there is one. */
package kd.swc.hsbp.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;

public class SWCDbUtil {
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(route, sql, ps -> {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(route, sql, ps -> {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return run(route, sql, ps -> {
            bind(ps, params);
            return ps.executeUpdate();
        });
    }

    /** The statement's work, on the transaction's connection of the route or else on a connection of its own. */
    private interface Work<T> {
        T on(PreparedStatement ps) throws Exception;
    }

    private static <T> T run(DBRoute route, String sql, Work<T> work) {
        try {
            Connection tx = TX.connectionInTX(route);
            Connection c = tx != null ? tx : route.connect();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                return work.on(ps);
            } finally {
                if (tx == null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
