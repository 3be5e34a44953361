package kd.swc.hsbs.business.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 公式相关校验
 */
public class FormulaValidateHelper {

    /**
     * 字段别名重复查询：其他项目定义中的同名字段别名、同名公式核算函数、同名薪酬项目
     */
    public Map<String, Object> queryRepeatFieldAlias(String fieldAlias, long id) {
        Map<String, Object> rsMap = new HashMap<>(3);
        List<DynamicObject> otherItems = new ArrayList<>();
        QFilter filter = new QFilter("entryentity.fieldalias", "=", fieldAlias);
        filter.and("id", "!=", id);
        for (DynamicObject item : new SWCDataServiceHelper("hsbs_itemdefine").query("id,name", new QFilter[] {filter})) {
            otherItems.add(item);
        }
        rsMap.put("otherItemObjs", otherItems.toArray(new DynamicObject[0]));
        rsMap.put("funcDefineObjs",
            new SWCDataServiceHelper("hsbs_funcdefine").query("id,name", new QFilter[] {new QFilter("name", "=", fieldAlias)}));
        rsMap.put("salaryItemObjs",
            new SWCDataServiceHelper("hsbs_salaryitem").query("id,name", new QFilter[] {new QFilter("name", "=", fieldAlias)}));
        return rsMap;
    }
}
