/*
 * Copies tax unit rows and their per-locale rows from tables reached through the "swc" route into
 * tables of the same layout reached through the "hr" route when the "syntaxunit" button is
 * clicked. The click handler reads all source tax units, keeps those whose FID is not yet in the
 * target, and batch-inserts them. It then does the same for the locale rows. Both steps run under
 * one TX.required() handle, which is marked for rollback on any exception and closed in finally,
 * after which a success or failure notification is shown.
 */
package kd.swc.hsbs.formplugin.web.tools;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SyncTaxUnitPlugin extends AbstractFormPlugin{

    /**
     * Column list shared by the row maps, the INSERT column list and the parameter order, so
     * position i of each insert array matches column i here. The SELECT in querySWCTaxUnits is
     * written out separately, so adding a column here means editing that text too, or rs.getObject
     * will not find it.
     */
    private static final String[] TAX_UNIT_FIELDS =
            {"FID", "FNUMBER", "FCREATORID", "FCREATETIME", "FMODIFIERID", "FMODIFYTIME", "FENABLE", "FSTATUS", "FDISABLERID", "FDISABLEDATE"
                    , "FINDEX", "FISSYSPRESET", "FMASTERID", "FCREATEORGID", "FORGID", "FUSEORGID", "FCTRLSTRATEGY", "FTAXUNITLOCATIONID"
                    , "FNAME", "FSIMPLENAME", "FDESCRIPTION", "FTAXPAYERNUM"};

    /**
     * Locale-table columns: FPKID identifies each row and FID links it to its tax unit, so several
     * rows may share one FID.
     */
    private static final String[] TAX_UNIT_FIELDS_L =
            {"FPKID", "FID", "FLOCALEID", "FNAME", "FSIMPLENAME", "FDESCRIPTION", "FTAXPAYERNUM"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes the form defines a Button with key "syntaxunit", the same key that
        // click checks.
        Button control = (Button) this.getControl("syntaxunit");
        control.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Only the sync button is handled; any other click gets only the superclass behaviour.
        if(SWCStringUtils.equals(control.getKey(), "syntaxunit")){
            boolean isSuccess = true;
            // 手动开启事务
            final TXHandle txHandle = TX.required();
            try {
                //人力云业务库 T_HSBS_TAXUNIT 查询这个表中不存在的数据
                List<Map<String, Object>> swcDatas = querySWCTaxUnits();
                // The parent table is filled before the locale table, and both inserts run under
                // the same transaction handle.
                insertHBSSTaxUnits(swcDatas);

                //人力云业务库 T_HSBS_TAXUNIT_L 查询这个表中不存在的数据
                List<Map<String, Object>> swcDataLs = querySWCTaxUnitsL();
                insertHBSSTaxUnitsL(swcDataLs);
            }catch (Exception e){
                // 如果捕获异常就调用 markRollback 标记需要回滚事务
                txHandle.markRollback();
                // The flag is read in finally to choose the failure notification while the wrapped
                // exception propagates.
                isSuccess = false;
                //对该异常进行处理或继续抛到框架处理
                // 框架组件 kd.bos.db.tx.TXHandle
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            } finally {
                // Closing in finally ends the transaction on both paths, whether or not the catch
                // block set the rollback mark.
                txHandle.close();
                if(isSuccess){
                    this.getView().showSuccessNotification(ResManager.loadKDString("升级成功", "SyncTaxUnitPlugin_0", "swc-hsbs-formplugin-", new Object[0]));
                }else{
                    this.getView().showErrorNotification(ResManager.loadKDString("升级失败", "SyncTaxUnitPlugin_1", "swc-hsbs-formplugin-", new Object[0]));
                }
            }
        }
    }

    /**
     * Returns the source tax units whose FID is not yet in T_HBSS_TAXUNIT, each as a
     * column-to-value map. An empty source table gives an empty list and skips the second query.
     */
    private List<Map<String, Object>> querySWCTaxUnits(){
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>(16);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT");
        sql.append(" FID, FNUMBER, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FENABLE, FSTATUS, FDISABLERID");
        sql.append(" , FDISABLEDATE, FINDEX, FISSYSPRESET, FMASTERID, FCREATEORGID, FORGID, FUSEORGID");
        sql.append(" , FCTRLSTRATEGY, FTAXUNITLOCATIONID, FNAME, FSIMPLENAME, FDESCRIPTION, FTAXPAYERNUM");
        sql.append(" FROM T_HSBS_TAXUNIT");
        Map<String, Map<String, Object>> swcDatas = SWCDbUtil.query(new DBRoute("swc"), sql.toString(), null, new ResultSetHandler<Map<String, Map<String, Object>>>() {
            @Override
            public Map<String, Map<String, Object>> handle(ResultSet rs) throws Exception {
                Map<String, Map<String, Object>>  swcDatas = new HashMap<String, Map<String, Object>>(16);
                while (rs.next()){
                    Map<String, Object> data = new HashMap<String, Object>(SyncTaxUnitPlugin.TAX_UNIT_FIELDS.length);
                    for(String field : SyncTaxUnitPlugin.TAX_UNIT_FIELDS){
                        // Each map is keyed by the exact strings in TAX_UNIT_FIELDS, which
                        // insertHBSSTaxUnits later reads back by the same names.
                        data.put(field, rs.getObject(field.trim()));
                    }
                    // The key is the FID as a decimal string, converted the same way as the target
                    // FIDs below, so the membership test compares like with like. A repeated FID
                    // would keep only the last row.
                    swcDatas.put(String.valueOf(rs.getLong("FID")), data);
                }
                return swcDatas;
            }
        });
        if(!swcDatas.isEmpty()){
            StringBuilder hbssSql = new StringBuilder();
            // One placeholder per source FID: with 3 FIDs the loop adds two more, giving IN (?, ?,
            // ?), and the key set supplies exactly that many values.
            hbssSql.append("SELECT FID FROM T_HBSS_TAXUNIT WHERE FID IN (?");
            int size = swcDatas.size();
            for(int i=1; i<size; i++){
                hbssSql.append(", ?");
            }
            hbssSql.append(')');
            Set<String> hbssTaxUnitPkIds = SWCDbUtil.query(new DBRoute("hr"), hbssSql.toString(), swcDatas.keySet().toArray(), new ResultSetHandler<Set<String>>() {
                @Override
                public Set<String> handle(ResultSet rs) throws Exception {
                    Set<String> hbssTaxUnitLPkIds = new HashSet<String>(16);
                    while(rs.next()){
                        hbssTaxUnitLPkIds.add(String.valueOf(rs.getLong("FID")));
                    }
                    return hbssTaxUnitLPkIds;
                }
            });
            // The result list follows HashMap iteration order, not source table order.
            for(Map.Entry<String, Map<String, Object>> dataEntry : swcDatas.entrySet()){
                if(!hbssTaxUnitPkIds.contains(dataEntry.getKey())){
                    datas.add(dataEntry.getValue());
                }
            }
        }
        return datas;
    }

    /**
     * Like querySWCTaxUnits, but for locale rows grouped by FID. A FID counts as present if any
     * row with it exists in T_HBSS_TAXUNIT_L, and then none of its source rows are copied;
     * otherwise all of them are. Example: two source locale rows for FID 5 and one target row with
     * FID 5 yield nothing for FID 5.
     */
    private List<Map<String, Object>> querySWCTaxUnitsL(){
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>(16);
        StringBuilder swcSql = new StringBuilder();
        swcSql.append("SELECT");
        swcSql.append(" FPKID, FID, FLOCALEID, FNAME, FSIMPLENAME, FDESCRIPTION, FTAXPAYERNUM");
        swcSql.append(" FROM T_HSBS_TAXUNIT_L");
        Map<String, List<Map<String, Object>>> swcDatas = SWCDbUtil.query(new DBRoute("swc"), swcSql.toString(), null, new ResultSetHandler<Map<String, List<Map<String, Object>>>>() {
            @Override
            public Map<String, List<Map<String, Object>>> handle(ResultSet rs) throws Exception {
                Map<String, List<Map<String, Object>>> swcDatas = new HashMap<String, List<Map<String, Object>>>(16);
                while (rs.next()){
                    Map<String, Object> data = new HashMap<String, Object>(SyncTaxUnitPlugin.TAX_UNIT_FIELDS_L.length);
                    for(String field : TAX_UNIT_FIELDS_L){
                        data.put(field, rs.getObject(field.trim()));
                    }
                    List<Map<String, Object>> dataList;
                    // Appends to the existing group for this FID or starts a new list; the group
                    // key is the FID read as text.
                    if(null != (dataList = swcDatas.get(rs.getString("FID")))){
                        dataList.add(data);
                        continue;
                    }
                    dataList = new ArrayList<Map<String, Object>>();
                    dataList.add(data);
                    swcDatas.put(rs.getString("FID"), dataList);
                }
                return swcDatas;
            }
        });
        if(!swcDatas.isEmpty()){
            StringBuilder hbssSql = new StringBuilder();
            hbssSql.append("SELECT FID FROM T_HBSS_TAXUNIT_L WHERE FID IN (?");
            // One placeholder per distinct FID, not per locale row.
            int size = swcDatas.size();
            for(int i=1; i<size; i++){
                hbssSql.append(", ?");
            }
            hbssSql.append(" )");
            Set<String> hbssTaxUnitLPkIds = SWCDbUtil.query(new DBRoute("hr"), hbssSql.toString(),  swcDatas.keySet().toArray(), new ResultSetHandler<Set<String>>() {
                @Override
                public Set<String> handle(ResultSet rs) throws Exception {
                    Set<String> hbssTaxUnitLPkIds = new HashSet<String>(16);
                    while(rs.next()){
                        hbssTaxUnitLPkIds.add(String.valueOf(rs.getLong("FID")));
                    }
                    return hbssTaxUnitLPkIds;
                }
            });
            for(Map.Entry<String, List<Map<String, Object>>> dataEntry : swcDatas.entrySet()){
                if(!hbssTaxUnitLPkIds.contains(dataEntry.getKey())){
                    // addAll flattens the whole group for a missing FID into the result list.
                    datas.addAll(dataEntry.getValue());
                }
            }
        }
        return datas;
    }

    /**
     * Builds one parameterised INSERT with a placeholder per TAX_UNIT_FIELDS entry and runs it as
     * a batch on the "hr" route. An empty list does nothing.
     */
    private void insertHBSSTaxUnits(List<Map<String, Object>> taxUnits){
        if(!taxUnits.isEmpty()){
            // The 22 fields give 22 "?" joined by commas, matching the column list one to one.
            String[] questionMarks = new String[TAX_UNIT_FIELDS.length];
            Arrays.fill(questionMarks, "?");
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO T_HBSS_TAXUNIT (");
            sql.append(String.join(",", TAX_UNIT_FIELDS));
            sql.append(") VALUES (");
            sql.append(String.join(",", questionMarks));
            sql.append(");");
            List<Object[]> params = new ArrayList<Object[]>(10);
            for(Map<String, Object> taxUnit : taxUnits){
                List<Object> param = new ArrayList<Object>(TAX_UNIT_FIELDS.length);
                // Values are taken in TAX_UNIT_FIELDS order so each array lines up with the
                // placeholders; a key absent from the map adds null.
                for(String field : TAX_UNIT_FIELDS){
                    param.add(taxUnit.get(field));
                }
                params.add(param.toArray());
            }
            SWCDbUtil.executeBatch(new DBRoute("hr"), sql.toString(), params);
        }
    }

    /**
     * Same batch insert as insertHBSSTaxUnits, but for locale rows: seven columns give VALUES
     * (?,?,?,?,?,?,?), and each row keeps its own FPKID.
     */
    private void insertHBSSTaxUnitsL(List<Map<String, Object>> taxUnits){
        if(!taxUnits.isEmpty()){
            String[] questionMarks = new String[TAX_UNIT_FIELDS_L.length];
            Arrays.fill(questionMarks, "?");
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO T_HBSS_TAXUNIT_L (");
            sql.append(String.join(",", TAX_UNIT_FIELDS_L));
            sql.append(") VALUES (");
            sql.append(String.join(",", questionMarks));
            sql.append(");");
            List<Object[]> params = new ArrayList<Object[]>(10);
            for(Map<String, Object> taxUnit : taxUnits){
                List<Object> param = new ArrayList<Object>(TAX_UNIT_FIELDS_L.length);
                for(String field : TAX_UNIT_FIELDS_L){
                    param.add(taxUnit.get(field));
                }
                params.add(param.toArray());
            }
            // Writes to the "hr" route, the same route queried to exclude existing FIDs.
            SWCDbUtil.executeBatch(new DBRoute("hr"), sql.toString(), params);
        }
    }
}
