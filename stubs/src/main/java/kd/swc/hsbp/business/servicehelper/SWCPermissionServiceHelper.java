/**
 * Salary platform library replacement (kd.swc.hsbp): permissions, answered from rows of the host's
 * permission entity perm_userpermission (user, app, entity, permitem) and from the basedata's org.
 */
package kd.swc.hsbp.business.servicehelper;

import host.Store;
import kd.bos.orm.query.QFilter;

public class SWCPermissionServiceHelper {
    public static boolean hasPerm(long userId, String appId, String entityId, String permItemId) {
        QFilter f = new QFilter("user", "=", userId);
        f.and("app", "=", appId).and("entity", "=", entityId).and("permitem", "=", permItemId);
        return !Store.query("perm_userpermission", f).isEmpty();
    }

    /** The filter of the basedata rows an org may use: those it created. */
    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        return new QFilter("createorg.id", "=", orgId);
    }
}
