/*
 * Unchecked runtime failure; Meta.invoke wraps any error from a local or remote element call in
 * it.
 */
package pro.jit.core.exception;

/**
 * JIT 运行时异常
 */
public class JitRuntimeException extends RuntimeException {

    public JitRuntimeException(String message) {
        super(message);
    }

    public JitRuntimeException(Throwable cause) {
        super(cause);
    }

    public JitRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
