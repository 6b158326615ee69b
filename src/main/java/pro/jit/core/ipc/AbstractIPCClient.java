/*
 * Sends serialized messages over a connection and handles incoming ones, with subclasses supplying
 * the connection, raw read and write, the serializer and a processor per message type.
 * sendMessageSync parks a future in pendingRequests under the message id and blocks on it.
 * handleMessage reads one message per call: if its id matches a pending future it completes that
 * future, otherwise it hands the message to a processor and writes the processor's reply back. The
 * two paths meet only through pendingRequests and the connection.
 */
package pro.jit.core.ipc;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.jit.core.common.Sonyflake;
import pro.jit.core.exception.IPCException;
import pro.jit.core.exception.ProcessorException;
import pro.jit.core.ipc.conn.JitConn;
import pro.jit.core.ipc.processor.AbstractProcessor;
import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.message.CommonRespMessage;
import pro.jit.core.serializer.Serializer;

public abstract class AbstractIPCClient {

    private static final Logger logger = LoggerFactory.getLogger(AbstractIPCClient.class);

    /**
     * Sync requests waiting for a reply, keyed by message id; sendMessageSync removes its entry
     * when it returns or fails.
     */
    private final Map<Long, CompletableFuture<AbstractMessage>> pendingRequests = new ConcurrentHashMap<>();

    /**
     * One named thread; start submits work to it, and shutdown stops it after closing the
     * connection.
     */
    protected final ExecutorService executorService = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setName("ipc-client-selector");
        return thread;
    });

    /**
     * Static, so every client instance draws message ids from one generator.
     */
    protected static final Sonyflake sonyflake = new Sonyflake(Sonyflake.getMachineId());

    private boolean isShutdown = false;

    protected final void start(Runnable runnable) {
        executorService.submit(runnable);
    }

    /**
     * Closes the connection first; a close failure is only logged, and the executor is still shut
     * down and the flag set.
     */
    public final void shutdown() {
        try {
            getConnection().close();
        } catch (IOException e) {
            logger.error("Failed to close connection", e);
        }
        executorService.shutdown();
        isShutdown = true;
    }

    public final boolean isShutdown() {
        return isShutdown;
    }

    public abstract JitConn getConnection();

    // 读取消息
    abstract byte[] read() throws IOException;

    // 发送消息
    abstract void write(byte[] data) throws IOException;

    abstract Serializer getSerializer();

    // 获取消息处理器
    abstract AbstractProcessor getProcessor(short typeCode);

    /**
     * 发送消息 (异步)
     * @param request 消息
     * @throws IPCException IPC异常
     */
    public void sendMessageAsync(AbstractMessage request) throws IPCException {
        try {
            // Zero means unset: a fresh id and the connection's session id are filled in only
            // then, so callers may preset either.
            if (request.getMsgId() == 0) {
                request.setMsgId(sonyflake.nextId());
            }
            if (request.getSessionId() == 0) {
                request.setSessionId(getConnection().getSessionId());
            }
            byte[] requestBytes = getSerializer().serialize(request);

            write(requestBytes);
        } catch (IOException e) {
            throw new IPCException(e);
        }
    }

    /**
     * 发送消息 (同步)
     * @param request 消息
     * @param <T> 消息
     * @return 消息
     * @throws IPCException IPC异常
     */
    public <T extends AbstractMessage> T sendMessageSync(AbstractMessage request) throws IPCException {
        if (request.getMsgId() == 0) {
            request.setMsgId(sonyflake.nextId());
        }
        if (request.getSessionId() == 0) {
            request.setSessionId(getConnection().getSessionId());
        }
        CompletableFuture<AbstractMessage> future = new CompletableFuture<>();
        // The future is registered before sending so a reply that arrives before get is called
        // still finds it.
        pendingRequests.put(request.getMsgId(), future);

        try {
            // The cast to T on return is unchecked, so a reply of another message type fails only
            // where the caller assigns it.
            sendMessageAsync(request);

            // Waits at most 10 s; a timeout, interrupt or failure becomes IPCException and the
            // pending entry is removed.
            return (T) future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IPCException(e);
        } finally {
            pendingRequests.remove(request.getMsgId());
        }
    }

    protected final void handleMessage() throws IPCException {
        byte[] data = null;
        try {
            data = read();

        } catch (IOException e) {
            throw new IPCException(e);
        }
        // A null read is treated as no message and the call returns.
        if (data == null) {
            return;
        }
        AbstractMessage message = getSerializer().deserialize(data);
        // 属于等待中的同步请求的响应，直接完成对应的 future
        if (message.getMsgId() != 0 && pendingRequests.get(message.getMsgId()) != null) {
            // Uses remove's result rather than the earlier get: if the sync caller timed out and
            // removed the entry in between, remove yields null and the message is dropped.
            CompletableFuture<AbstractMessage> future = pendingRequests.remove(message.getMsgId());
            if (future != null) {
                future.complete(message);
            }
            return;
        }

        // Any other message, including one whose id matches nothing pending, is routed by its type
        // code.
        short typeCode = message.getTypeCode();
        AbstractProcessor processor = getProcessor(typeCode);
        if (processor == null) {
            logger.warn("No processor found for message. Msg: {}", message);
            return;
        }

        AbstractMessage responseMessage = null;
        try {
            responseMessage = processor.process(message, getConnection());
        } catch (ProcessorException e) {
            String errMsg = String.format("Failed to process message. Msg: %s", message);
            // A negative CommonRespMessage with the error text is prepared; the finally block
            // sends it before the IPCException propagates, so the peer still gets a reply.
            responseMessage = new CommonRespMessage(this.getConnection().getPeerType(), false, e.getMessage());
            throw new IPCException(errMsg, e);
        } finally {
            // The reply carries the request's message and session ids, which lets the peer's
            // sendMessageSync match it; a null result from the processor sends nothing.
            if (responseMessage != null) {
                responseMessage.setMsgId(message.getMsgId());
                responseMessage.setSessionId(message.getSessionId());
                byte[] responseBytes = getSerializer().serialize(responseMessage);
                try {
                    write(responseBytes);
                } catch (IOException e) {
                    throw new IPCException(e);
                }
            }
        }
    }
}
