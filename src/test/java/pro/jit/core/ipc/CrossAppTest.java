/*
 * Runs calls between two Apps of one run environment through an IPCServerStub. app-uds connects
 * over the UNIX socket and app-tcp over TCP, and each holds a Greeter named "greeter". Setup
 * starts the server before the clients connect and waits for both connections; teardown shuts the
 * clients down, then closes the server. The tests cover calls in both directions, failed calls
 * that must return promptly and leave the clients working, and the clean-up after a failed sync
 * send.
 */
package pro.jit.core.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import pro.jit.core.app.impl.DefaultRuntimeApp;
import pro.jit.core.element.InvokeResult;
import pro.jit.core.exception.IPCException;
import pro.jit.core.exception.JitRuntimeException;
import pro.jit.core.ipc.conn.JitConn;
import pro.jit.core.ipc.processor.AbstractProcessor;
import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.base.DataType;
import pro.jit.core.protocol.base.PeerType;
import pro.jit.core.protocol.message.CommonRespMessage;
import pro.jit.core.runenv.impl.DefaultRunEnviron;
import pro.jit.example.CrossAppExample.Greeter;
import pro.jit.stub.IPCServerStub;

class CrossAppTest {

    /**
     * Apps by id, filled once in connectApps and read by every test.
     */
    private static final Map<String, DefaultRuntimeApp> APPS = new HashMap<>();

    private static IPCServerStub server;

    @BeforeAll
    static void connectApps() throws Exception {
        server = new IPCServerStub();
        DefaultRunEnviron env = new DefaultRunEnviron("env-ipc", "org", "node", ".");
        env.load();
        connect(env, "app-uds", IPCConstant.CONN_TYPE_UDS);
        connect(env, "app-tcp", IPCConstant.CONN_TYPE_TCP);
        // Gives the server up to 5 seconds to serve both connections; without a second App the
        // forwarder throws "No other App is connected."
        server.awaitApps(2);
    }

    private static void connect(DefaultRunEnviron env, String appId, short connType) throws IOException {
        DefaultRuntimeApp app = new DefaultRuntimeApp(env, appId, "1.0", "org", new DefaultIPCClient(connType));
        app.load();
        // The example Greeter names the App that ran it, which the assertions rely on.
        new Greeter(app, "greeter").load();
        APPS.put(appId, app);
    }

    @AfterAll
    static void shutdown() throws IOException {
        APPS.values().forEach(app -> app.getIPCClient().shutdown());
        server.close();
    }

    /**
     * The caller is the registered greeter of App from, and the target names elementId in App to.
     */
    private static InvokeResult call(String from, String to, String elementId, String name) {
        return APPS.get(to).getRemoteElement(elementId).invoke("greet", new DataType[]{DataType.STRING},
                new Object[]{name}, APPS.get(from).getElement("greeter"));
    }

    @ParameterizedTest
    @CsvSource({"app-uds, app-tcp", "app-tcp, app-uds"})
    void crossAppCallReturnsTheOtherAppsResult(String from, String to) {
        for (String name : List.of("Ann", "Bob")) {
            // For row app-uds, app-tcp, "Hello, Ann, from app-tcp" shows the Greeter of the target
            // App ran, not the caller's.
            assertEquals("Hello, " + name + ", from " + to, call(from, to, "greeter", name).get("greeting"));
        }
    }

    @Test
    void unknownElementOrMethodFailsPromptlyAndTheClientGoesOn() {
        long start = System.nanoTime();
        // An unknown element id makes the other App's processor fail, and the error must reach the
        // caller as JitRuntimeException.
        assertThrows(JitRuntimeException.class, () -> call("app-uds", "app-tcp", "unknown", "Ann"));
        // The element exists here, but it has no method "missing" taking no arguments.
        assertThrows(JitRuntimeException.class, () -> APPS.get("app-tcp").getRemoteElement("greeter")
                .invoke("missing", new DataType[0], new Object[0], APPS.get("app-uds").getElement("greeter")));
        // Both failures must come back within 5 seconds in all, so an error reply has to reach the
        // caller instead of the caller waiting without one.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        // A normal call afterward shows the failures left the connection usable.
        assertEquals("Hello, Ann, from app-tcp", call("app-uds", "app-tcp", "greeter", "Ann").get("greeting"));
    }

    @Test
    void aFailedSyncSendLeavesNoPendingRequest() throws Exception {
        AbstractMessage message = new CommonRespMessage(PeerType.PEER_MY_APP, true, "late");
        // Id 7 matches the id of the sync send that fails next.
        message.setMsgId(7);
        SocketChannel channel = SocketChannel.open();
        channel.close();
        JitConn conn = new JitConn(channel);
        // The channel is already closed, so writeSync for id 7 must fail with IOException.
        assertThrows(IOException.class, () -> conn.writeSync(ByteBuffer.allocate(1), 7));
        // The test expects onInBound to hand the message to the processor, which returns it
        // unchanged, instead of treating it as the answer to the failed send with id 7.
        assertSame(message, conn.onInBound(message, new AbstractProcessor() {
            @Override
            public AbstractMessage process(AbstractMessage inBound, JitConn from) {
                return inBound;
            }
        }));

        // This client connects to the running server like the others, and after shutdown
        // sendMessageSync must refuse with IPCException.
        DefaultIPCClient client = new DefaultIPCClient(IPCConstant.CONN_TYPE_TCP);
        client.shutdown();
        assertThrows(IPCException.class, () -> client.sendMessageSync(message));
        // Reflection reads the private pendingRequests map of AbstractIPCClient, which must be
        // empty after the refused send.
        Field pending = AbstractIPCClient.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        assertTrue(((Map<?, ?>) pending.get(client)).isEmpty());
    }
}
