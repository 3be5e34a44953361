/*
 * Before batch import saves, this clears the must-input flag on the rounding, length and precision
 * columns in each bill's column mapping, then runs the base save.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportEntityMapping;

/**
 * 薪酬要素导入插件
 */
public class SalaryItemImportPlugin extends BatchImportPlugin {
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        for (ImportBillData importBillData : billdatas) {
            Map<String, ImportEntityMapping.ColInfo> map = importBillData.getEntityMapping().getCols();
            // 取数规则
            ImportEntityMapping.ColInfo dataround = map.get("dataround");
            dataround.setMustInput(false);
            // 数据长度
            ImportEntityMapping.ColInfo datalength = map.get("datalength");
            datalength.setMustInput(false);
            // 数据精度
            ImportEntityMapping.ColInfo dataprecision = map.get("dataprecision");
            dataprecision.setMustInput(false);
        }
        // Runs after the loop, so the base save sees the relaxed flags for every bill.
        super.beforeSave(billdatas, logger);
    }
}
