/** Host platform stand-in (kd.bos): loggers that write to standard error. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String msg) {
                System.err.println("INFO " + name + ": " + msg);
            }

            public void error(String msg) {
                System.err.println("ERROR " + name + ": " + msg);
            }

            public void error(String msg, Throwable e) {
                // Only the throwable's text is written here; the platform log also records its
                // stack trace.
                System.err.println("ERROR " + name + ": " + msg + " " + e);
            }

            public void error(Throwable e) {
                System.err.println("ERROR " + name + ": " + e);
            }
        };
    }
}
