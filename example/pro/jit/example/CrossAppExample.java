/*
 * Starts an IPCServerStub first, because each DefaultIPCClient connects in its constructor and
 * needs a listener. It then builds one run environment holding two Apps, one linked over the UNIX
 * socket and one over TCP, and gives each App a Greeter. After waiting until the server holds both
 * connections, it asks for greeter-a through appA and for greeter-b through appB. Both calls use
 * greeterA of appA as caller, and the program prints the two result maps. The try-with-resources
 * closes the server only after both clients are shut down.
 */
package pro.jit.example;

import pro.jit.core.app.JitRuntimeApp;
import pro.jit.core.app.impl.DefaultRuntimeApp;
import pro.jit.core.element.Element;
import pro.jit.core.element.ElementDevLang;
import pro.jit.core.element.InvokeResult;
import pro.jit.core.element.Meta;
import pro.jit.core.element.impl.DefaultInvokeResult;
import pro.jit.core.ipc.DefaultIPCClient;
import pro.jit.core.ipc.IPCConstant;
import pro.jit.core.protocol.base.DataType;
import pro.jit.core.runenv.impl.DefaultRunEnviron;
import pro.jit.stub.IPCServerStub;

/**
 * Two Apps of one run environment, one connected over the UNIX socket and one over TCP, each with
 * an element; prints a call within one App and a call from one App to the other.
 */
public class CrossAppExample {

    /**
     * Greeter is the element both Apps load; greet puts the id of the App that ran it into the
     * text, so the printed map shows which side served the call.
     */
    public static class Greeter extends Meta {

        public Greeter(JitRuntimeApp app, String elementId) {
            super(app, elementId, ElementDevLang.JAVA);
        }

        public InvokeResult greet(String name) {
            return new DefaultInvokeResult().put("greeting", "Hello, " + name + ", from " + app().getAppId());
        }
    }

    public static void main(String[] args) throws Exception {
        try (IPCServerStub server = new IPCServerStub()) {
            // load() puts the environment into RunEnvMgr, where InvokeElementProcessor looks up
            // the element an inbound request names by env, App and element id.
            DefaultRunEnviron env = new DefaultRunEnviron("env-demo", "org-demo", "node-demo", ".");
            env.load();
            DefaultRuntimeApp appA = new DefaultRuntimeApp(env, "app-a", "1.0", "org-demo",
                    new DefaultIPCClient(IPCConstant.CONN_TYPE_UDS));
            DefaultRuntimeApp appB = new DefaultRuntimeApp(env, "app-b", "1.0", "org-demo",
                    new DefaultIPCClient(IPCConstant.CONN_TYPE_TCP));
            appA.load();
            appB.load();
            Element greeterA = new Greeter(appA, "greeter-a");
            greeterA.load();
            new Greeter(appB, "greeter-b").load();
            // Waits up to 5 seconds for both connections to be served, so the second call has
            // another App to be forwarded to.
            server.awaitApps(2);

            DataType[] argTypes = {DataType.STRING};
            InvokeResult local = appA.getRemoteElement("greeter-a").invoke("greet", argTypes, new Object[]{"Ann"}, greeterA);
            System.out.println("Same-App call: " + local.getResultMap());
            // The target belongs to appB while the caller greeterA belongs to appA, so the
            // greeting should end with "from app-b".
            InvokeResult remote = appB.getRemoteElement("greeter-b").invoke("greet", argTypes, new Object[]{"Ann"}, greeterA);
            System.out.println("Cross-App call: " + remote.getResultMap());

            // Clients stop before the try block closes the server, so their read loops end on a
            // closed connection rather than on a lost server.
            appA.getIPCClient().shutdown();
            appB.getIPCClient().shutdown();
        }
    }
}
