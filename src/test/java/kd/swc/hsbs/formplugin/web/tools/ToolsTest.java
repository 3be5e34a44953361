/*
 * Runs the maintenance tool forms against real tables reached through DBRoute and checks the rows,
 * caches and locks they leave behind. sql() is the one helper for seeding and reading.
 * emptyTables() clears the salary and tax unit tables on the swc and hr routes before each case.
 * Each case inserts rows, clicks a button and compares query results rendered as comma-joined
 * rows. The last case checks LineStruct's string form directly.
 */
package kd.swc.hsbs.formplugin.web.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import host.HostTestCase;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.metadata.dao.MetadataExtends;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class ToolsTest extends HostTestCase {

    /**
     * Runs the statements in order over one connection of the named route. Each row of any result
     * set becomes its column values joined by commas, with SQL NULL printed as null. Update counts
     * are dropped, so the list holds only query rows in the order read.
     */
    private static List<String> sql(String route, String... statements) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = new DBRoute(route).connect(); Statement st = c.createStatement()) {
            for (String s : statements) {
                if (st.execute(s)) {
                    try (ResultSet rs = st.getResultSet()) {
                        while (rs.next()) {
                            StringBuilder row = new StringBuilder();
                            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                                row.append(i > 1 ? "," : "").append(rs.getObject(i));
                            }
                            rows.add(row.toString());
                        }
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Before each case, sets the encryption key property and empties the tables the cases insert
     * into on both routes, so fixed ids never collide between cases.
     */
    @Before
    public void emptyTables() throws Exception {
        System.setProperty("swc.encrypt.key", "test-key");
        sql("swc", "DELETE FROM T_HSAS_SALARYFILE", "DELETE FROM T_HSAS_ORGNEMPGROUP", "DELETE FROM T_HSAS_CALPERSON",
            "DELETE FROM T_HSBS_TAXUNIT", "DELETE FROM T_HSBS_TAXUNIT_L");
        sql("hr", "DELETE FROM T_HBSS_TAXUNIT", "DELETE FROM T_HBSS_TAXUNIT_L");
    }

    @Test
    public void resetSetsTheFormsParent() {
        run("open hsbs_tools", "set formid hsbs_a", "set pformid hsbs_b");
        assertTrue(run("click reset").contains("[hsbs_tools] message: 重置父页面成功"));
        // Reset records pformid as the parent of formid.
        assertEquals("hsbs_b", MetadataExtends.getParent("hsbs_a"));
    }

    @Test
    public void encryptionLeavesEncryptedRowsAlone() throws Exception {
        // Row 1 has a plain result and row 2 a null one, and both start with the flag at 0.
        sql("swc", "INSERT INTO T_HSAS_CALPERSON VALUES (1, 1, 'a', '0'), (2, 2, NULL, '0')");
        run("open hsbs_tools", "click buttonap");
        List<String> once = sql("swc", "SELECT FID, FCALRESULT, FISENCRYPT FROM T_HSAS_CALPERSON ORDER BY FID");
        // Row 1's result is changed and flagged 1. Row 2 stays null but is flagged too.
        assertNotEquals("1,a,1", once.get(0));
        assertTrue(once.get(0).endsWith(",1"));
        assertEquals("2,null,1", once.get(1));
        // A second run must leave every row as the first run left it, so flagged rows are not
        // processed again.
        run("click buttonap");
        assertEquals(once, sql("swc", "SELECT FID, FCALRESULT, FISENCRYPT FROM T_HSAS_CALPERSON ORDER BY FID"));
    }

    @Test
    public void unlockClearsCachesAndReleasesTheLock() {
        // Seeds the cache entry and takes the lock that the unlock button must clear.
        SWCAppCache.get("payedlock").put("payedlock", "x");
        DLock.create("salaryslipparameterlock").lock();
        assertTrue(run("open hsbs_tools", "click syncempgroup1").contains("[hsbs_tools] success: 解锁成功"));
        assertNull(SWCAppCache.get("payedlock").get("payedlock", String.class));
        assertNull(DLock.getLockInfo("salaryslipparameterlock"));
    }

    @Test
    public void historyUpgradeRunsForEachApp() throws Exception {
        // Creates the table on the hcdm route if it is absent, then seeds row 7 with empty version
        // columns and row 8 with them filled.
        sql("hcdm", "CREATE TABLE IF NOT EXISTS T_HCDM_STD (FID BIGINT, FBOID BIGINT, FISCURRENTVERSION CHAR(1), FDATASTATUS VARCHAR(4))",
            "DELETE FROM T_HCDM_STD", "INSERT INTO T_HCDM_STD VALUES (7, NULL, NULL, NULL), (8, 3, '0', '2')");
        assertTrue(run("open hsbs_tools", "click upgradehisdata").contains("[hsbs_tools] message: 历史数据升级成功"));
        // Row 7 gets its own id as boid, 1 as current version and 1 as data status. Row 8 already
        // had values and keeps them.
        assertEquals("[7,7,1,1, 8,3,0,2]", sql("hcdm", "SELECT * FROM T_HCDM_STD ORDER BY FID").toString());
    }

    @Test
    public void empGroupSyncCopiesDifferingGroups() throws Exception {
        // Files 1 and 2 have a group row: file 1's 11 differs from its 10, file 2's 20 matches,
        // and file 3 has no row.
        sql("swc", "INSERT INTO T_HSAS_SALARYFILE VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)",
            "INSERT INTO T_HSAS_ORGNEMPGROUP VALUES (1, 1, 11), (2, 2, 20)");
        assertTrue(run("open hsbs_salaryfileempgroupsync", "click syncempgroup").contains("[hsbs_salaryfileempgroupsync] success: 升级成功"));
        // Only file 1 changes, and file 3 keeps 30. A second click finds nothing to do.
        assertEquals("[1,11, 2,20, 3,30]", sql("swc", "SELECT FID, FEMPGROUPID FROM T_HSAS_SALARYFILE ORDER BY FID").toString());
        assertTrue(run("click syncempgroup").contains("[hsbs_salaryfileempgroupsync] tip: 没有数据需要升级"));
    }

    @Test
    public void taxUnitSyncCopiesMissingRowsOnce() throws Exception {
        // Unit 101 is already on hr with its zh_CN row, while unit 102 and its two language rows
        // are not.
        sql("swc", "INSERT INTO T_HSBS_TAXUNIT (FID, FNAME) VALUES (101, 'u1'), (102, 'u2')",
            "INSERT INTO T_HSBS_TAXUNIT_L (FPKID, FID, FLOCALEID) VALUES ('a', 101, 'zh_CN'), ('b', 102, 'zh_CN'), ('c', 102, 'en_US')");
        sql("hr", "INSERT INTO T_HBSS_TAXUNIT (FID, FNAME) VALUES (101, 'u1')", "INSERT INTO T_HBSS_TAXUNIT_L (FPKID, FID) VALUES ('a', 101)");
        assertTrue(run("open hsbs_synctaxunit", "click syntaxunit").contains("[hsbs_synctaxunit] success: 升级成功"));
        // The second click adds no duplicates, so hr ends with each unit and each language row
        // exactly once.
        run("click syntaxunit");
        assertEquals("[101,u1, 102,u2]", sql("hr", "SELECT FID, FNAME FROM T_HBSS_TAXUNIT ORDER BY FID").toString());
        assertEquals("[a,101, b,102, c,102]", sql("hr", "SELECT FPKID, FID FROM T_HBSS_TAXUNIT_L ORDER BY FPKID").toString());
    }

    @Test
    public void taxUnitSyncFailureKeepsNothing() throws Exception {
        sql("swc", "INSERT INTO T_HSBS_TAXUNIT (FID, FNAME) VALUES (102, 'u2')",
            "INSERT INTO T_HSBS_TAXUNIT_L (FPKID, FID, FLOCALEID) VALUES ('a', 102, 'zh_CN')");
        // With this hr language row already holding pkid a, copying 102's row a is expected to
        // fail.
        sql("hr", "INSERT INTO T_HBSS_TAXUNIT_L (FPKID, FID) VALUES ('a', 999)");
        run("open hsbs_synctaxunit");
        // The failure surfaces from run as an IllegalStateException wrapping a KDException.
        // Reaching the throw means no error was raised.
        try {
            run("click syntaxunit");
            throw new AssertionError("the error is raised");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof kd.bos.exception.KDException);
        }
        assertTrue(host.output().contains("[hsbs_synctaxunit] error: 升级失败"));
        // Nothing from the failed run remains in the hr unit table.
        assertEquals("[]", sql("hr", "SELECT FID FROM T_HBSS_TAXUNIT").toString());
    }

    @Test
    public void lineStructJoinsFieldsInOrder() {
        // The first argument does not appear in the output. The other two are joined by colons,
        // followed by the field names in add order joined by commas.
        LineStruct line = new LineStruct("swc", "hsas", "salaryfile");
        line.addFieldName("fid");
        line.addFieldName("fname");
        assertEquals("hsas:salaryfile:fid,fname", line.toString());
    }
}
