/*
 * Reads tag categories of hsbs_struinscategory: the full list with four fields, or one category's
 * parent id.
 */
package kd.swc.hsbs.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬构成标签分类服务
 */
public class StruTagCatServiceHelper {

    private static final String ENTITY = "hsbs_struinscategory";

    /**
     * 所有标签分类（id、name、parent、categorylevel）
     */
    public static List<DynamicObject> getAllData() {
        // Arrays.asList wraps the returned array, so the list is fixed-size and add or remove
        // throws.
        return Arrays.asList(new SWCDataServiceHelper(ENTITY).query("id,name,parent,categorylevel", null));
    }

    /**
     * 分类的上级分类id，没有上级时为0
     */
    public static long getParentId(long id) {
        DynamicObject category = new SWCDataServiceHelper(ENTITY).queryOne(id);
        // An id with no matching category also gives 0.
        return category == null ? 0L : category.getLong("parent.id");
    }
}
