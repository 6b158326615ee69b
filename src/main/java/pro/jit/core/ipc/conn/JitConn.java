/*
 * Wraps one IPC connection over either a Unix domain socket or a TCP socket, chosen by the
 * constructor, and routes writes and open checks by the connection type. writeSync sends a request
 * and blocks until onInBound sees an inbound message with the same message id; the two meet
 * through the shared pendingRequests map. Every other inbound message goes to the given processor.
 * Callers fill in the peer and session attributes after the connection is made.
 */
package pro.jit.core.ipc.conn;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import jnr.unixsocket.UnixSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.jit.core.exception.IPCException;
import pro.jit.core.ipc.IPCConstant;
import pro.jit.core.ipc.processor.AbstractProcessor;
import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.base.PeerType;

public class JitConn {

    private static final Logger logger = LoggerFactory.getLogger(JitConn.class);

    /**
     * Requests sent with writeSync that still await a reply, keyed by message id; entries are
     * removed when a reply with the same id arrives or writeSync gives up.
     */
    private final Map<Long, CompletableFuture<AbstractMessage>> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Stays PEER_UNKNOWN until a caller sets it; nothing in this class changes it.
     */
    private short peerType = PeerType.PEER_UNKNOWN;

    private UnixSocketChannel udsChannel;

    private SocketChannel tcpChannel;

    //UNIX socket:2, TCP socket:1
    private short connType;

    private long clientTime;

    private long connectTime;

    private long sessionId;

    private String nodeId;

    private String nodeType;

    private String orgId;

    private String envId;

    private String appId;

    private String version;

    /**
     * Only udsChannel is set, so tcpChannel stays null and every write and isOpen check goes to
     * the Unix socket.
     */
    public JitConn(UnixSocketChannel udsChannel) {
        this.connType = IPCConstant.CONN_TYPE_UDS;
        this.udsChannel = udsChannel;
        this.connectTime = System.currentTimeMillis();
    }

    public JitConn(SocketChannel tcpChannel) {
        this.connType = IPCConstant.CONN_TYPE_TCP;
        this.tcpChannel = tcpChannel;
        this.connectTime = System.currentTimeMillis();
    }

    public short getPeerType(){
        return peerType;
    }

    public void setPeerType(short peerType) {
        this.peerType = peerType;
    }

    public UnixSocketChannel getUdsChannel() {
        return udsChannel;
    }

    public SocketChannel getTcpChannel() {
        return tcpChannel;
    }

    public short getConnType() {
        return connType;
    }

    /**
     * Goes through writeBuf, so a connection with no channel for its type logs an error instead of
     * throwing.
     */
    public void write(ByteBuffer buf) throws IOException {
        writeBuf(buf);
    }

    /**
     * 优先检查是响应报文
     */
    public AbstractMessage onInBound(AbstractMessage inBound, AbstractProcessor processor) {
        // A null message is ignored and yields null.
        if (inBound != null) {
            // remove rather than get, so one reply completes at most one waiter; a second message
            // with the same id finds nothing and goes to the processor.
            CompletableFuture<AbstractMessage> future = pendingRequests.remove(inBound.getMsgId());
            if (future == null){
                // Not a reply to a pending request, so the processor's result is returned as is.
                return processor.process(inBound, this);
            }else {
                // Wakes the thread blocked in writeSync; null is returned since the reply needs no
                // further handling here.
                future.complete(inBound);
            }
        }
        return null;
    }

    /**
     * msgId must equal the id the reply will carry, since onInBound matches on it; a second
     * pending call with the same id replaces the first one's future in the map.
     */
    public <T extends AbstractMessage> T writeSync(ByteBuffer buf, long msgId) throws IOException {
        CompletableFuture<AbstractMessage> future = new CompletableFuture<>();
        // Registered before writing so a reply arriving right after the write already finds its
        // future.
        pendingRequests.put(msgId, future);
        try {
            write(buf);
            // On timeout or interruption the future is removed below, so a late reply with this id
            // goes to the processor.
            // Unchecked cast: a reply of another message type fails with ClassCastException at the
            // caller.
            return (T) future.get(10, TimeUnit.SECONDS);
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            // A timeout after 10 seconds and an interruption are both wrapped in IPCException.
            throw new IPCException(e);
        } finally {
            // Runs on success too; after a reply onInBound has already removed the entry, so this
            // matters only when no reply came.
            pendingRequests.remove(msgId);
        }
    }

    /**
     * Writes only when the channel matching connType is non-null; otherwise the buffer is left
     * untouched and only an error is logged.
     */
    private void writeBuf(ByteBuffer buf) throws IOException {
        if (connType == IPCConstant.CONN_TYPE_UDS && udsChannel != null){
            udsChannel.write(buf);
        }else if (connType == IPCConstant.CONN_TYPE_TCP && tcpChannel != null){
            tcpChannel.write(buf);
        }else {
            logger.error("Write error. ConnType:{}", connType);
        }
    }

    /**
     * False when the channel for connType is null, without checking the other channel.
     */
    public boolean isOpen(){
        if (connType == IPCConstant.CONN_TYPE_UDS && udsChannel != null){
            return udsChannel.isOpen();
        }else if (connType == IPCConstant.CONN_TYPE_TCP && tcpChannel != null){
            return tcpChannel.isOpen();
        }else {
            return false;
        }
    }

    /**
     * Closes whichever channels are non-null; each close failure is logged rather than thrown, so
     * one failure does not skip the other channel.
     */
    public void close() throws IOException {
        if (udsChannel != null){
            try {
                udsChannel.close();
            } catch (IOException e) {
                logger.error("Close channel error.", e);
            }
        }
        if (tcpChannel != null){
            try {
                tcpChannel.close();
            } catch (IOException e) {
                logger.error("Close socket error.", e);
            }
        }
    }

    public long getClientTime() {
        return clientTime;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setJitNodeConnAttrs(String nodeId, String nodeType, String orgId) {
        this.nodeId = nodeId;
        this.nodeType = nodeType;
        this.orgId = orgId;
    }

    public void setMyAppConnAttrs(String envId, String appId, String version) {
        this.envId = envId;
        this.appId = appId;
        this.version = version;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getEnvId() {
        return envId;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "peerType=" + peerType +
                ", channel=" + udsChannel +
                ", clientTime=" + clientTime +
                ", connectTime=" + connectTime +
                ", sessionId=" + sessionId +
                ", nodeId='" + nodeId + '\'' +
                ", nodeType='" + nodeType + '\'' +
                ", orgId='" + orgId + '\'' +
                ", envId='" + envId + '\'' +
                ", appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

}
