/*
 * Keeps loaded run environments by env id in one static concurrent map, reached through a lazily
 * built singleton. Loading an environment with an existing id replaces it. getElement walks from
 * environment to runtime app to element and yields null if any step is missing.
 */
package pro.jit.core.runenv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.jit.core.app.JitRuntimeApp;
import pro.jit.core.element.Element;

public class RunEnvMgr {

    private static final Map<String, JitRunEnviron> ENVS = new ConcurrentHashMap<>(10);

    private static final Logger logger = LoggerFactory.getLogger(RunEnvMgr.class);

    private RunEnvMgr() {
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, with thread safety from class
     * initialization.
     */
    private static class RunEnvMgrInstanceHelper{
        private static final RunEnvMgr INSTANCE = new RunEnvMgr();
    }

    public static RunEnvMgr getInstance(){
        return RunEnvMgrInstanceHelper.INSTANCE;
    }

    public void loadRunEnv(JitRunEnviron env){
        // env.getEnvId() must not be null, since ConcurrentHashMap rejects null keys with
        // NullPointerException.
        if (ENVS.containsKey(env.getEnvId())){
            logger.warn("The existing env {} will be replaced.", env.getEnvId());
        }
        ENVS.put(env.getEnvId(), env);
    }

    public void unLoadRunEnv(String envId){
        ENVS.remove(envId);
    }

    public JitRunEnviron findRunEnv(String envId){
        return ENVS.get(envId);
    }

    public Element getElement(String envId, String appId, String elementId){
        JitRunEnviron env = ENVS.get(envId);
        if (env != null){
            JitRuntimeApp app = env.getJitAppContainer().findRuntimeApp(appId);
            if (app != null){
                return app.getElementContainer().findElement(elementId);
            }
        }
        return null;
    }

}
