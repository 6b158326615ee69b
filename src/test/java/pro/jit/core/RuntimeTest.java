/*
 * Tests element loading and in-process calls without IPC. Each test builds its own run
 * environment, an App with a null IPC client and a loaded Greeter through loadGreeter. The first
 * test checks which Greeter methods getMethod finds, and the second calls through getRemoteElement
 * with the element as caller. The third walks the RunEnvMgr registry through unloading at element,
 * App and environment level. Distinct env ids keep the tests apart in the shared RunEnvMgr
 * singleton.
 */
package pro.jit.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pro.jit.core.app.JitRuntimeApp;
import pro.jit.core.app.impl.DefaultRuntimeApp;
import pro.jit.core.element.Element;
import pro.jit.core.element.ElementDevLang;
import pro.jit.core.element.InvokeResult;
import pro.jit.core.element.Meta;
import pro.jit.core.element.impl.DefaultInvokeResult;
import pro.jit.core.exception.JitRuntimeException;
import pro.jit.core.protocol.base.DataType;
import pro.jit.core.runenv.RunEnvMgr;
import pro.jit.core.runenv.impl.DefaultRunEnviron;

class RuntimeTest {

    /**
     * Parameter types for getMethod lookups of methods taking one String.
     */
    private static final Class<?>[] STRING_ARG = {String.class};

    /**
     * Each method differs from greet in one point: wave returns a proxy, invoke shares its name
     * with the call method, hidden is package-private and plain returns String.
     */
    public static class Greeter extends Meta {

        public Greeter(JitRuntimeApp app, String elementId) {
            super(app, elementId, ElementDevLang.JAVA);
        }

        public InvokeResult greet(String name) {
            return new DefaultInvokeResult().put("greeting", "Hello, " + name);
        }

        public InvokeResult wave(String name) {
            // The proxy answers every InvokeResult method with "Hi, " plus the name, so
            // get("greeting") in the call test returns "Hi, Ann".
            return (InvokeResult) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{InvokeResult.class}, (proxy, method, args) -> "Hi, " + name);
        }

        public InvokeResult invoke(String name) {
            return greet(name);
        }

        InvokeResult hidden(String name) {
            return greet(name);
        }

        public String plain(String name) {
            return name;
        }
    }

    private static Element loadGreeter(String envId) {
        DefaultRunEnviron env = new DefaultRunEnviron(envId, "org", "node", "/tmp");
        env.load();
        // The App gets no IPC client at all.
        DefaultRuntimeApp app = new DefaultRuntimeApp(env, "app", "1.0", "org", null);
        app.load();
        Element element = new Greeter(app, "greeter");
        element.load();
        return element;
    }

    @Test
    void loadCachesOnlyPublicMethodsReturningInvokeResult() {
        Element element = loadGreeter("env-load");
        assertNotNull(element.getMethod("greet", STRING_ARG));
        // The three nulls after greet cover a public InvokeResult method named invoke, a
        // package-private one and one returning String; the last line asks for greet with Integer
        // instead of String.
        assertNull(element.getMethod("invoke", STRING_ARG));
        assertNull(element.getMethod("hidden", STRING_ARG));
        assertNull(element.getMethod("plain", STRING_ARG));
        assertNull(element.getMethod("greet", new Class<?>[]{Integer.class}));
    }

    @Test
    void localCallResolvesTheRegisteredElement() {
        Element element = loadGreeter("env-local");
        DataType[] argTypes = {DataType.STRING};
        // getRemoteElement gives a fresh, unregistered Meta for "greeter" in the same App; with
        // the loaded element as caller, the calls must reach the registered Greeter.
        Element target = element.app().getRemoteElement("greeter");
        assertEquals("Hello, Ann", target.invoke("greet", argTypes, new Object[]{"Ann"}, element).get("greeting"));
        assertEquals("Hi, Ann", target.invoke("wave", argTypes, new Object[]{"Ann"}, element).get("greeting"));
        // A method the Greeter lacks must throw JitRuntimeException rather than return null.
        assertThrows(JitRuntimeException.class, () -> target.invoke("missing", argTypes, new Object[]{"Ann"}, element));
    }

    @Test
    void registryFindsOnlyWhatIsLoaded() {
        Element element = loadGreeter("env-registry");
        JitRuntimeApp app = element.app();
        RunEnvMgr mgr = RunEnvMgr.getInstance();
        // The registry must hand back the very object that was loaded.
        assertSame(element, mgr.getElement("env-registry", "app", "greeter"));
        assertNull(mgr.getElement("env-unknown", "app", "greeter"));
        assertNull(mgr.getElement("env-registry", "app-unknown", "greeter"));
        assertNull(mgr.getElement("env-registry", "app", "unknown"));

        // Each removal below, of the element, then the App, then the environment, must hide the
        // element. The load before each next step restores the level just removed, so only one
        // link is broken at a time.
        app.getElementContainer().unLoadElement("greeter");
        assertNull(mgr.getElement("env-registry", "app", "greeter"));
        element.load();
        app.getCurrentRunEnviron().getJitAppContainer().unLoadRuntimeApp("app");
        assertNull(mgr.getElement("env-registry", "app", "greeter"));
        app.load();
        mgr.unLoadRunEnv("env-registry");
        assertNull(mgr.getElement("env-registry", "app", "greeter"));
    }
}
