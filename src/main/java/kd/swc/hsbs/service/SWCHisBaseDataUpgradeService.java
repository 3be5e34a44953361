/*
 * Finds each table of one app that has all three version columns and back-fills rows lacking a
 * business object id, giving each its own id and setting the current version and data status flags
 * to "1".
 */
package kd.swc.hsbs.service;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 历史基础资料升级：应用（表名前缀 T_&lt;应用&gt;_）中带历史版本字段（FBOID、FISCURRENTVERSION、FDATASTATUS）的表，
 * 尚无业务对象id的数据作为当前生效版本：业务对象id取自身id。数据库路由为云编码。
 */
public class SWCHisBaseDataUpgradeService {

    public void afterExecuteSqlWithResult(String dbType, String ver, String cloud, String app) {
        DBRoute route = new DBRoute(cloud);
        // Example: app hsbs gives the pattern T\_HSBS\_%, compared with the upper-cased table
        // name; HAVING COUNT(*) = 3 keeps only tables with all three columns.
        List<String> tables = SWCDbUtil.query(route,
            "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_NAME) LIKE ? AND UPPER(COLUMN_NAME) IN (?, ?, ?)"
                + " GROUP BY TABLE_NAME HAVING COUNT(*) = ?",
            new Object[] {"T\\_" + app.toUpperCase() + "\\_%", "FBOID", "FISCURRENTVERSION", "FDATASTATUS", 3}, (ResultSet rs) -> {
                List<String> list = new ArrayList<>(16);
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
                return list;
            });
        for (String table : tables) {
            // Rows already carrying a business object id are untouched, so a second run changes
            // nothing new.
            SWCDbUtil.execute(route, "UPDATE " + table + " SET FBOID = FID, FISCURRENTVERSION = ?, FDATASTATUS = ? WHERE FBOID IS NULL OR FBOID = 0",
                new Object[] {"1", "1"});
        }
    }
}
