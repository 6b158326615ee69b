/*
 * Run environment identified by env, org and node ids, with a directory and app container.
 */
package pro.jit.core.runenv;

import pro.jit.core.app.JitAppContainer;

public interface JitRunEnviron {

    String getEnvId();

    String getOrgId();

    String getNodeId();

    String getDir();

    JitAppContainer getJitAppContainer();

    void load();

}
