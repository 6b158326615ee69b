package pro.jit.core.exception;

/**
 * Thrown by a processor that cannot handle an inbound message; the peer gets a failed reply.
 */
public class ProcessorException extends RuntimeException {

    public ProcessorException(String message) {
        super(message);
    }

    /**
     * Keeps the cause. The message becomes the cause's toString().
     */
    public ProcessorException(Throwable cause) {
        super(cause);
    }

    public ProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
