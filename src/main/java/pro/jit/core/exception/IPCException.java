/*
 * Unchecked exception for IPC failures; AbstractIPCClient wraps I/O, timeout and processing errors
 * in it.
 */
package pro.jit.core.exception;

public class IPCException extends RuntimeException {

    public IPCException(String message) {
        super(message);
    }

    public IPCException(Throwable cause) {
        super(cause);
    }

    public IPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
