/*
 * Stand-in for the IPC server, which belongs to the platform's node program and is not part of
 * this library. It accepts Apps on IPCConstant.SOCKET_PATH and on DEFAULT_HOST:DEFAULT_PORT,
 * forwards each request from one App to the other connected App and writes the reply back to the
 * sender, with the library's own connection, framing and serializer.
 */
package pro.jit.stub;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import jnr.unixsocket.UnixServerSocketChannel;
import jnr.unixsocket.UnixSocketAddress;

import pro.jit.core.exception.ProcessorException;
import pro.jit.core.ipc.DefaultIPCClient;
import pro.jit.core.ipc.IPCConstant;
import pro.jit.core.ipc.conn.JitConn;
import pro.jit.core.ipc.processor.AbstractProcessor;
import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.base.PeerType;
import pro.jit.core.protocol.message.CommonRespMessage;
import pro.jit.core.serializer.JavaSerializer;
import pro.jit.core.serializer.Serializer;

public class IPCServerStub implements Closeable {

    private final Serializer serializer = new JavaSerializer();

    private final List<JitConn> connections = new CopyOnWriteArrayList<>();

    private final UnixServerSocketChannel udsServer = UnixServerSocketChannel.open();

    private final ServerSocketChannel tcpServer = ServerSocketChannel.open();

    private final AbstractProcessor forwarder = new AbstractProcessor() {
        @Override
        public AbstractMessage process(AbstractMessage inBound, JitConn conn) {
            for (JitConn other : connections) {
                if (other != conn) {
                    try {
                        return other.writeSync(DefaultIPCClient.frame(serializer.serialize(inBound)), inBound.getMsgId());
                    } catch (IOException e) {
                        throw new ProcessorException(e);
                    }
                }
            }
            throw new ProcessorException("No other App is connected.");
        }
    };

    public IPCServerStub() throws IOException {
        Files.deleteIfExists(Path.of(IPCConstant.SOCKET_PATH));
        udsServer.socket().bind(new UnixSocketAddress(IPCConstant.SOCKET_PATH));
        tcpServer.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        tcpServer.bind(new InetSocketAddress(IPCConstant.DEFAULT_HOST, IPCConstant.DEFAULT_PORT));
        daemon(() -> acceptAll(() -> new JitConn(udsServer.accept())));
        daemon(() -> acceptAll(() -> new JitConn(tcpServer.accept())));
    }

    /**
     * Waits up to 5 seconds until exactly count Apps are connected.
     */
    public void awaitApps(int count) throws InterruptedException {
        for (int i = 0; i < 500 && connections.size() != count; i++) {
            Thread.sleep(10);
        }
    }

    private void acceptAll(Callable<JitConn> acceptor) {
        try {
            while (true) {
                JitConn conn = acceptor.call();
                daemon(() -> serve(conn));
            }
        } catch (Exception e) {
            // The server was closed.
        }
    }

    private void serve(JitConn conn) {
        connections.add(conn);
        try {
            byte[] data;
            while ((data = DefaultIPCClient.readFrame(conn)) != null) {
                AbstractMessage message = serializer.deserialize(data);
                AbstractMessage reply;
                try {
                    reply = conn.onInBound(message, forwarder);
                } catch (RuntimeException e) {
                    reply = new CommonRespMessage(PeerType.PEER_IPC_SERVER, false, e.getMessage());
                    reply.setMsgId(message.getMsgId());
                }
                if (reply != null) {
                    conn.write(DefaultIPCClient.frame(serializer.serialize(reply)));
                }
            }
        } catch (IOException e) {
            // The connection was closed.
        } finally {
            connections.remove(conn);
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        udsServer.close();
        tcpServer.close();
        for (JitConn conn : connections) {
            conn.close();
        }
        Files.deleteIfExists(Path.of(IPCConstant.SOCKET_PATH));
    }
}
