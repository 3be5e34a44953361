/** Host platform stand-in (kd.bos): error codes of platform exceptions. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error");
    public static final ErrorCode bOS = new ErrorCode("bos", "%s");
}
