package pro.jit.core.app.impl;

import pro.jit.core.app.JitRuntimeApp;
import pro.jit.core.element.Element;
import pro.jit.core.element.ElementContainer;
import pro.jit.core.element.Meta;
import pro.jit.core.element.impl.DefaultElementContainer;
import pro.jit.core.exception.JitRuntimeException;
import pro.jit.core.ipc.AbstractIPCClient;
import pro.jit.core.runenv.JitRunEnviron;

/**
 * An App in a run environment, with its own element container and the IPC client that carries
 * its cross-App calls; load() registers it in its environment.
 */
public class DefaultRuntimeApp implements JitRuntimeApp {

    private final JitRunEnviron runEnviron;

    private final String appId;

    private final String version;

    private final String orgId;

    private final AbstractIPCClient ipcClient;

    /**
     * Each App has its own container, so element ids need only be unique within one App.
     */
    private final ElementContainer elementContainer = new DefaultElementContainer();

    public DefaultRuntimeApp(JitRunEnviron runEnviron, String appId, String version, String orgId,
                             AbstractIPCClient ipcClient) {
        this.runEnviron = runEnviron;
        this.appId = appId;
        this.version = version;
        this.orgId = orgId;
        // Tests pass a null client for Apps that make only same-App calls.
        this.ipcClient = ipcClient;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public ElementContainer getElementContainer() {
        return elementContainer;
    }

    @Override
    public Element getElement(String orgId, String elementId) {
        // An orgId other than this App's, including null, gives null without a lookup.
        return this.orgId.equals(orgId) ? getElement(elementId) : null;
    }

    @Override
    public Element getElement(String elementId) {
        return elementContainer.findElement(elementId);
    }

    @Override
    public Element getRemoteElement(String orgId, String elementId) {
        // An orgId other than this App's gives null without building an element.
        return this.orgId.equals(orgId) ? getRemoteElement(elementId) : null;
    }

    /**
     * An unregistered element that stands for elementId of this App; Meta.invoke resolves it
     * locally for a caller of this App and over IPC for a caller of another App.
     */
    @Override
    public Element getRemoteElement(String elementId) {
        // A new Meta on every call, with a null dev language. It is never added to the element
        // container.
        return new Meta(this, elementId, null) {
        };
    }

    @Override
    public JitRunEnviron getCurrentRunEnviron() {
        return runEnviron;
    }

    @Override
    public void load() throws JitRuntimeException {
        // This only puts the App in its environment's container and does not load its elements.
        // Loading again under the same id replaces the entry.
        runEnviron.getJitAppContainer().loadRuntimeApp(this);
    }

    @Override
    public AbstractIPCClient getIPCClient() {
        return ipcClient;
    }
}
