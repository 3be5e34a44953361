/** Stand-in for the host platform's ResManager: gives the text passed in, formatted with its arguments. */
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Key and project are ignored in this stub, which always gives the passed text; the platform
     * looks the text up by key for the current language.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
