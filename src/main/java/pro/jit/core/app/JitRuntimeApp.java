package pro.jit.core.app;

import pro.jit.core.element.Element;
import pro.jit.core.element.ElementContainer;
import pro.jit.core.exception.JitRuntimeException;
import pro.jit.core.ipc.AbstractIPCClient;
import pro.jit.core.runenv.JitRunEnviron;

/**
 * JIT App接口，定义App的行为
 */
public interface JitRuntimeApp {

    /**
     * 获取 App AppId
     * @return AppId
     */
    String getAppId();

    /**
     * 获取 App 版本
     * @return 版本号
     */
    String getVersion();

    /**
     * 获取 App 机构号
     * @return orgId
     */
    String getOrgId();

    /**
     * Holds the elements that getElement(elementId) and Meta.load register into and look up.
     */
    ElementContainer getElementContainer();

    /**
     * 从容器中获取元素
     *
     * @param orgId     机构Id
     * @param elementId 元素Id
     * @return Element实例
     */
    Element getElement(String orgId, String elementId);
    
    /**
     * 从容器中获取元素
     *
     * @param elementId 元素Id
     * @return Element实例
     */
    Element getElement(String elementId);

    /**
     * 远程获取App中的元素
     *
     * @param orgId     机构Id
     * @param elementId 元素Id
     * @return Element实例
     */
    Element getRemoteElement(String orgId, String elementId);

    /**
     * Remote lookup of an element by id alone, without an organisation id.
     */
    Element getRemoteElement(String elementId);

    /**
     * 获取应用运行环境
     * @return 应用运行环境
     */
    JitRunEnviron getCurrentRunEnviron();

    /**
     * 加载App
     *
     * @throws JitRuntimeException 加载运行时异常
     */
    void load() throws JitRuntimeException;

    /**
     * The client used by Meta.invoke to send cross-App calls and read the session id from its
     * connection.
     */
    AbstractIPCClient getIPCClient();
}
