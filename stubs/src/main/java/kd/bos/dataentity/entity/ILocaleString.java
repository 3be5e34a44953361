/** Stand-in for the host platform's ILocaleString: the type of multi-language fields. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
