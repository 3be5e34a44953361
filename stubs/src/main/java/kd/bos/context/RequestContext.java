/** Host platform stand-in (kd.bos): the current request: user id (setting "user.id", default 1) and language (setting "user.lang", default zh_CN). */
package kd.bos.context;

import java.util.Locale;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return System.getProperty("user.id", "1");
    }

    public Lang getLang() {
        return new Lang(System.getProperty("user.lang", "zh_CN"));
    }

    /** A language of the platform. */
    public static class Lang {
        private final String name;

        Lang(String name) {
            this.name = name;
        }

        public Locale getLocale() {
            String[] parts = name.split("_");
            return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
