/**
 * Host platform stand-in (kd.bos): the import plug-in of an entity. beforeSave checks that every
 * must-input column of each row has a value; a row that misses one is logged and left out.
 */
package kd.bos.form.plugin.impt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;

public class BatchImportPlugin {
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        int row = 0;
        for (Iterator<ImportBillData> it = billdatas.iterator(); it.hasNext();) {
            ImportBillData d = it.next();
            row++;
            for (Map.Entry<String, ImportEntityMapping.ColInfo> col : d.getEntityMapping().getCols().entrySet()) {
                Object v = d.getData().get(col.getKey());
                if (col.getValue().isMustInput() && (v == null || "".equals(v.toString()))) {
                    logger.log(row, "“" + col.getKey() + "”必须录入。");
                    it.remove();
                    break;
                }
            }
        }
    }

    /** The host runs the import's save step. */
    public void save(List<ImportBillData> billdatas, ImportLogger logger) {
        beforeSave(billdatas, logger);
    }
}
