/*
 * Repairs salary file records whose employee group differs from the group recorded for them in the
 * org employee group table, triggered by the syncempgroup button. The click handler first queries
 * the mismatched pairs. If there are any, it writes them back in one batch update on the swc route
 * and reports success; with none it only shows a tip. Each pair travels as a single-entry map from
 * salary file id to the correct group id.
 */
package kd.swc.hsbs.formplugin.web.tools;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SalaryFileEmpGroupSyncPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button control = this.getControl("syncempgroup");
        control.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (SWCStringUtils.equals(control.getKey(), "syncempgroup")) {
            List<Map<Long, Long>> datas = queryCorrectSalaryFileEmproupRel();
            if (!datas.isEmpty()) {
                updateSalaryFileEmpgroup(datas);
                this.getView().showSuccessNotification(ResManager.loadKDString("升级成功", "SalaryFileEmpGroupSyncPlugin_0",
                    "swc-hsbs-formplugin-"));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("没有数据需要升级",
                    "SalaryFileEmpGroupSyncPlugin_1", "swc-hsbs-formplugin-"));
            }
        }
    }

    /**
     *	按薪资档案ID批量更新人员分组
     * @param datas
     */
    private void updateSalaryFileEmpgroup(List<Map<Long, Long>> datas) {
        // 目前只更新薪资档案
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE T_HSAS_SALARYFILE");
        sql.append(" SET FEMPGROUPID = ?");
        sql.append(" WHERE FID = ?");
        List<Object[]> params = new ArrayList<>(16);
        for (Map<Long, Long> data : datas) {
            List<Object> param = new ArrayList<>(2);
            for (Map.Entry<Long, Long> entry : data.entrySet()) {
                // The value goes first and the key second to match SET ? then WHERE ?; a map
                // {1001=55} yields the parameters [55, 1001].
                param.add(entry.getValue());
                param.add(entry.getKey());
            }
            params.add(param.toArray());
        }
        SWCDbUtil.executeBatch(new DBRoute("swc"), sql.toString(), params);
    }

    /**
     *	查询人员分组与薪资档案不一致的记录
     */
    private List<Map<Long, Long>> queryCorrectSalaryFileEmproupRel() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT");
        sql.append(" A.FID FID, B.FEMPGROUPID EMPGROUPID");
        sql.append(" FROM T_HSAS_SALARYFILE A");
        sql.append(" LEFT JOIN T_HSAS_ORGNEMPGROUP B ON B.FSALARYFILEID = A.FID");
        // Despite the left join, this inequality drops files with no matching group row, since a
        // comparison with null is never true; files whose own group is null are dropped the same
        // way.
        sql.append(" WHERE B.FEMPGROUPID <> A.FEMPGROUPID");
        List<Map<Long, Long>> datas = SWCDbUtil.query(new DBRoute("swc"), sql.toString(), null,
            new ResultSetHandler<List<Map<Long, Long>>>() {
                @Override
                public List<Map<Long, Long>> handle(ResultSet rs) throws Exception {
                    List<Map<Long, Long>> datas = new ArrayList<>(16);
                    while (rs.next()) {
                        Map<Long, Long> data = new HashMap<>(2);
                        // One map per row keeps repeated file ids apart, so a file matched by two
                        // differing group rows gives two updates.
                        data.put(rs.getLong("FID"), rs.getLong("EMPGROUPID"));
                        datas.add(data);
                    }
                    return datas;
                }
            });
        return datas;
    }

}
