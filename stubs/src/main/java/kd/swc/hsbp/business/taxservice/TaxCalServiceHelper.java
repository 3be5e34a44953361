/** Salary platform library replacement (kd.swc.hsbp): whether tax calculation is on, from the stored tax parameter, cached until refreshed. */
package kd.swc.hsbp.business.taxservice;

import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

public class TaxCalServiceHelper {
    private static Boolean enabled;

    public static synchronized boolean getTaxCalEnableStatus() {
        if (enabled == null) {
            setTaxCalCacheMap();
        }
        return enabled;
    }

    /** Reads the tax parameter again. */
    public static synchronized void setTaxCalCacheMap() {
        boolean on = false;
        for (DynamicObject cfg : Store.rows(SWCSalaryParameterServiceHelper.ENTITY)) {
            Map<String, Object> params = SWCSalaryParameterServiceHelper.getSalaryParam(cfg.getLong("id"));
            if (params != null && params.containsKey("enableTaxCal")) {
                on = Boolean.parseBoolean(String.valueOf(params.get("enableTaxCal")));
            }
        }
        enabled = on;
    }
}
