/** Salary platform library replacement (kd.swc.hsbp): the stored parameters of a salary parameter config. */
package kd.swc.hsbp.business.servicehelper;

import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import net.sf.json.JSONObject;

public class SWCSalaryParameterServiceHelper {
    public static final String ENTITY = "hsbs_salaryparamcfg";

    /** The config's parameters (objects in it as json-lib JSONObject), or null when none are stored. */
    public static Map<String, Object> getSalaryParam(Long cfgId) {
        DynamicObject cfg = Store.find(ENTITY, cfgId);
        String json = cfg == null ? null : cfg.getString("paramvalue");
        return json == null || json.isEmpty() ? null : JSONObject.fromObject(json);
    }
}
