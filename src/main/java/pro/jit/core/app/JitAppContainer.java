package pro.jit.core.app;

/**
 * App容器
 */
public interface JitAppContainer {

    /**
     * 加载 App 到容器中
     *
     * @param app App
     */
    void loadRuntimeApp(JitRuntimeApp app);

    /**
     * 从容器中卸载 App
     *
     * @param appId App Id
     */
    void unLoadRuntimeApp(String appId);

    /**
     * 从容器中查找 App
     *
     * @param appId App Id
     * @return App 实例或 null
     */
    JitRuntimeApp findRuntimeApp(String appId);
}
