/** Host platform stand-in (kd.bos): a platform exception with its error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args.length > 0 ? String.valueOf(args[0]) : errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }
}
