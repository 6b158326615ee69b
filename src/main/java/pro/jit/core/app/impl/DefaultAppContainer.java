/*
 * Keeps the Apps of one run environment in a ConcurrentHashMap keyed by App id, so loading,
 * unloading and lookup may run on different threads.
 */
package pro.jit.core.app.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pro.jit.core.app.JitAppContainer;
import pro.jit.core.app.JitRuntimeApp;

/**
 * The Apps of one run environment, by App id.
 */
public class DefaultAppContainer implements JitAppContainer {

    private final Map<String, JitRuntimeApp> apps = new ConcurrentHashMap<>();

    @Override
    public void loadRuntimeApp(JitRuntimeApp app) {
        // An App loaded under an id already present replaces the earlier one.
        apps.put(app.getAppId(), app);
    }

    @Override
    public void unLoadRuntimeApp(String appId) {
        apps.remove(appId);
    }

    @Override
    public JitRuntimeApp findRuntimeApp(String appId) {
        // Null when no App has that id.
        return apps.get(appId);
    }
}
