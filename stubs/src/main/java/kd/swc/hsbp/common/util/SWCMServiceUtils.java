/**
 * Salary platform library replacement (kd.swc.hsbp): calls services of apps. invokeBizService runs
 * the app's service class kd.&lt;cloud&gt;.&lt;app&gt;.service.&lt;name&gt; of this project; invokeHRMPService
 * stands in for other apps' services (hbss: the XML description of an API deployment from the store).
 */
package kd.swc.hsbp.common.util;

import java.lang.reflect.Method;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SWCMServiceUtils {
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        try {
            Class<?> type = Class.forName("kd." + cloud + "." + app + ".service." + service);
            for (Method m : type.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new IllegalArgumentException("No method " + method + " in " + type.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        if ("hbss".equals(app) && "IHBSSService".equals(service) && "getXMLDescById".equals(method)) {
            DynamicObject api = Store.find("hbss_apideploy", args[0]);
            return api == null ? null : api.getString("xmldesc");
        }
        // Any other call throws here, unlike the library, which invokes the named app's service.
        throw new UnsupportedOperationException(app + "." + service + "." + method);
    }
}
