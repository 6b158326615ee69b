/*
 * Holds the ids, node and directory of one run environment with a fresh DefaultAppContainer for
 * its Apps. Nothing finds it by id until load() hands it to the RunEnvMgr singleton.
 * DefaultRuntimeApp.load() then adds Apps to getJitAppContainer(), and RunEnvMgr.getElement takes
 * env, App and element ids in that order.
 */
package pro.jit.core.runenv.impl;

import pro.jit.core.app.JitAppContainer;
import pro.jit.core.app.impl.DefaultAppContainer;
import pro.jit.core.runenv.JitRunEnviron;
import pro.jit.core.runenv.RunEnvMgr;

/**
 * A run environment with its own App container; load() registers it in RunEnvMgr.
 */
public class DefaultRunEnviron implements JitRunEnviron {

    private final String envId;

    private final String orgId;

    private final String nodeId;

    private final String dir;

    private final JitAppContainer appContainer = new DefaultAppContainer();

    public DefaultRunEnviron(String envId, String orgId, String nodeId, String dir) {
        this.envId = envId;
        this.orgId = orgId;
        this.nodeId = nodeId;
        this.dir = dir;
    }

    @Override
    public String getEnvId() {
        return envId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getNodeId() {
        return nodeId;
    }

    @Override
    public String getDir() {
        return dir;
    }

    @Override
    public JitAppContainer getJitAppContainer() {
        return appContainer;
    }

    @Override
    public void load() {
        // Must run before a request for this environment's elements can be served, since
        // InvokeElementProcessor finds elements only through RunEnvMgr.
        RunEnvMgr.getInstance().loadRunEnv(this);
    }
}
