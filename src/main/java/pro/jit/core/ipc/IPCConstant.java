/*
 * Connection defaults: a socket file in the temp directory, a loopback host and port, and codes
 * for TCP, Unix socket and Windows named-pipe connections.
 */
package pro.jit.core.ipc;

import java.nio.file.Path;

public class IPCConstant {
    public static final String SOCKET_PATH = Path
            .of(System.getProperty("java.io.tmpdir"), "jit.sock")
            .toString();

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 5858;

    public static final short CONN_TYPE_TCP = 1;
    public static final short CONN_TYPE_UDS = 2;
    public static final short CONN_TYPE_WIN_NAMED_PIPE = 3;
}
