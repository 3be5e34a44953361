/*
 * Looks up which records already use a field alias, so a caller can see whether it clashes with
 * another item definition's entry field, a function name or a salary item name; it only queries
 * and never rejects anything itself.
 */
package kd.swc.hsbs.business.formula;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 公式相关校验
 */
public class FormulaValidateHelper {

    /**
     * 字段别名重复查询，结果中：otherItemObjs 为字段别名相同的其他项目定义（hsbs_itemdefine，不含id本身），
     * funcDefineObjs 为同名的公式核算函数（hsbs_funcdefine），salaryItemObjs 为同名的薪酬项目（hsbs_salaryitem）。
     * 别名为空时三者都为空。
     */
    public Map<String, Object> queryRepeatFieldAlias(String fieldAlias, long id) {
        Map<String, Object> rsMap = new HashMap<>(3);
        if (SWCStringUtils.isEmpty(fieldAlias)) {
            rsMap.put("otherItemObjs", new DynamicObject[0]);
            rsMap.put("funcDefineObjs", new DynamicObject[0]);
            rsMap.put("salaryItemObjs", new DynamicObject[0]);
            return rsMap;
        }
        // The id exclusion keeps the item being edited from matching its own alias; the alias is
        // matched on entry rows for items, but on the name for functions and salary items.
        QFilter itemFilter = new QFilter("entryentity.fieldalias", "=", fieldAlias).and("id", "!=", id);
        QFilter nameFilter = new QFilter("name", "=", fieldAlias);
        rsMap.put("otherItemObjs", new SWCDataServiceHelper("hsbs_itemdefine").query("id,name", new QFilter[] {itemFilter}));
        rsMap.put("funcDefineObjs", new SWCDataServiceHelper("hsbs_funcdefine").query("id,name", new QFilter[] {nameFilter}));
        rsMap.put("salaryItemObjs", new SWCDataServiceHelper("hsbs_salaryitem").query("id,name", new QFilter[] {nameFilter}));
        return rsMap;
    }
}
