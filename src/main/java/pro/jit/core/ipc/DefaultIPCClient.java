/*
 * Opens one connection to the IPC server in its constructor and marks it as this App's side. The
 * link is a UNIX domain socket at IPCConstant.SOCKET_PATH or TCP to DEFAULT_HOST:DEFAULT_PORT. A
 * loop then handles inbound frames until shutdown or until the connection closes. Each frame is a
 * 4-byte big-endian length followed by that many bytes of a serialized message: frame builds one
 * and readFrame reads one, and IPCServerStub frames with the same two methods. The loop, the
 * writes, the serializer and the choice of processor meet through the hooks of AbstractIPCClient;
 * here only INVOKE_ELEMENT_REQUEST gets a processor.
 */
package pro.jit.core.ipc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;

import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.jit.core.exception.IPCException;
import pro.jit.core.ipc.conn.JitConn;
import pro.jit.core.ipc.processor.AbstractProcessor;
import pro.jit.core.ipc.processor.InvokeElementProcessor;
import pro.jit.core.protocol.base.MessageType;
import pro.jit.core.protocol.base.PeerType;
import pro.jit.core.serializer.JavaSerializer;
import pro.jit.core.serializer.Serializer;

/**
 * Connects an App to the IPC server over a UNIX domain socket or TCP and serves the requests that
 * arrive on that connection. A frame is the length of a message, then its bytes.
 */
public class DefaultIPCClient extends AbstractIPCClient {

    private static final Logger logger = LoggerFactory.getLogger(DefaultIPCClient.class);

    private final Serializer serializer = new JavaSerializer();

    /**
     * One processor instance serves every INVOKE_ELEMENT_REQUEST this client receives.
     */
    private final AbstractProcessor invokeElementProcessor = new InvokeElementProcessor();

    private final JitConn connection;

    public DefaultIPCClient(short connType) throws IOException {
        if (connType == IPCConstant.CONN_TYPE_UDS) {
            // Opening with an address connects at once, so a server that is not listening makes
            // the constructor throw IOException.
            connection = new JitConn(UnixSocketChannel.open(new UnixSocketAddress(IPCConstant.SOCKET_PATH)));
        } else if (connType == IPCConstant.CONN_TYPE_TCP) {
            connection = new JitConn(SocketChannel.open(
                    new InetSocketAddress(IPCConstant.DEFAULT_HOST, IPCConstant.DEFAULT_PORT)));
        } else {
            // Any other code fails before a connection or read loop exists.
            throw new IPCException("Unsupported connection type: " + connType);
        }
        connection.setPeerType(PeerType.PEER_MY_APP);
        start(() -> {
            // An IPCException from handleMessage does not end the loop, so one bad message leaves
            // the client serving; only shutdown or a closed connection stops it.
            while (!isShutdown() && connection.isOpen()) {
                try {
                    handleMessage();
                } catch (IPCException e) {
                    // A read that fails because the connection was closed ends the loop quietly.
                    if (connection.isOpen()) {
                        logger.error("Handle message failed.", e);
                    }
                }
            }
        });
    }

    /**
     * One frame holding data, ready to write.
     */
    public static ByteBuffer frame(byte[] data) {
        // For 3 data bytes the buffer holds 7: the length 0,0,0,3 and then the data; flip sets
        // position 0 and limit 7, ready for a write.
        return ByteBuffer.allocate(Integer.BYTES + data.length).putInt(data.length).put(data).flip();
    }

    /**
     * Reads one frame from the connection; null, and the connection closed, when the peer has
     * closed it.
     */
    public static byte[] readFrame(JitConn conn) throws IOException {
        // Any connection type other than UDS is read from its TCP channel.
        ReadableByteChannel channel = conn.getConnType() == IPCConstant.CONN_TYPE_UDS
                ? conn.getUdsChannel() : conn.getTcpChannel();
        ByteBuffer length = ByteBuffer.allocate(Integer.BYTES);
        if (readFully(channel, length)) {
            // flip turns the filled length buffer from writing to reading, so getInt sees the 4
            // bytes just read.
            ByteBuffer data = ByteBuffer.allocate(length.flip().getInt());
            if (readFully(channel, data)) {
                return data.array();
            }
        }
        // End of stream before a whole length or body closes the connection, so the read loop in
        // the constructor stops on connection.isOpen(); a partial frame is dropped.
        conn.close();
        return null;
    }

    private static boolean readFully(ReadableByteChannel channel, ByteBuffer buf) throws IOException {
        while (buf.hasRemaining()) {
            // read returns -1 only at end of stream; a read of 0 bytes just loops until the buffer
            // is full.
            if (channel.read(buf) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public JitConn getConnection() {
        return connection;
    }

    @Override
    byte[] read() throws IOException {
        return readFrame(connection);
    }

    @Override
    synchronized void write(byte[] data) throws IOException {
        // Only one thread of this client writes at a time.
        connection.write(frame(data));
    }

    @Override
    Serializer getSerializer() {
        return serializer;
    }

    @Override
    AbstractProcessor getProcessor(short typeCode) {
        // Any other type code gets null.
        return typeCode == MessageType.INVOKE_ELEMENT_REQUEST ? invokeElementProcessor : null;
    }
}
