// Stand-in for the platform's kd.bos API: a business error carrying its ErrorCode's message.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
