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
        Connection tx = null;
        try {
            tx = TX.connectionInTX(route);
            Connection c = tx != null ? tx : route.connect();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            } finally {
                if (tx == null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try {
            Connection tx = TX.connectionInTX(route);
            Connection c = tx != null ? tx : route.connect();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            } finally {
                if (tx == null) {
                    c.close();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try {
            Connection tx = TX.connectionInTX(route);
            Connection c = tx != null ? tx : route.connect();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            } finally {
                if (tx == null) {
                    c.close();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
