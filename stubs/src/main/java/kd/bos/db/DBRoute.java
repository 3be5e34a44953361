/**
 * Host platform stand-in (kd.bos): a database route. Route NAME runs on an H2 in-memory database
 * (jdbc:h2:mem:NAME, PostgreSQL mode) holding the schema in db/NAME.sql from the classpath; the
 * setting (system property) db.NAME.url points it at another JDBC URL on this machine.
 */
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class DBRoute {
    private static final Set<String> READY = new HashSet<>();
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }

    /** A new connection to the route's database, its schema made on first use. */
    public Connection connect() throws SQLException {
        String url = System.getProperty("db." + routeKey + ".url",
            "jdbc:h2:mem:" + routeKey + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        Connection c = DriverManager.getConnection(url, System.getProperty("db." + routeKey + ".user", "sa"),
            System.getProperty("db." + routeKey + ".password", ""));
        synchronized (READY) {
            if (READY.add(url)) {
                try (InputStream in = DBRoute.class.getClassLoader().getResourceAsStream("db/" + routeKey + ".sql")) {
                    if (in != null) {
                        String sql = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                        try (Statement st = c.createStatement()) {
                            for (String one : sql.split(";")) {
                                if (!one.trim().isEmpty()) {
                                    st.execute(one);
                                }
                            }
                        }
                    }
                } catch (java.io.IOException e) {
                    throw new SQLException(e);
                }
            }
        }
        return c;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
