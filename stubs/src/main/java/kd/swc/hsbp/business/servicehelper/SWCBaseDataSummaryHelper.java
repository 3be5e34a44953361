/** Salary platform library replacement (kd.swc.hsbp): base data summary helpers. */
package kd.swc.hsbp.business.servicehelper;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SWCBaseDataSummaryHelper {
    /** Whether the data entity is not yet stored. */
    public static boolean isNew(DynamicObject dataEntity) {
        return dataEntity.getLong("id") == 0L
            || Store.find(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue()) == null;
    }
}
