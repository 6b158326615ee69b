/*
 * Base element that lets one element call a method on another, either by reflection inside the
 * same app or by an IPC request to another app. load registers the element with its app's
 * container and fills a cache of public methods that return InvokeResult. getMethod reads that
 * cache with a key built the same way, and invoke uses getMethod on the local path, so load must
 * run before local calls can find a method.
 */
package pro.jit.core.element;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.jit.core.app.JitRuntimeApp;
import pro.jit.core.exception.JitRuntimeException;
import pro.jit.core.protocol.base.DataType;
import pro.jit.core.protocol.base.MessageContext;
import pro.jit.core.protocol.message.InvokeElementRequest;
import pro.jit.core.protocol.message.InvokeElementResponse;

public abstract class Meta implements Element {

    private static final Logger logger = LoggerFactory.getLogger(Meta.class);

    private JitRuntimeApp ownerApp;

    private String elementId;

    private ElementDevLang devLang;

    /**
     * Filled by load and read by getMethod, keyed by method name plus parameter simple names, e.g.
     * "run(String,int)".
     */
    private final Map<String, Method> methodsCache = new HashMap<>();

    public Meta() {
    }

    protected Meta(JitRuntimeApp ownerApp, String elementId, ElementDevLang devLang) {
        this.ownerApp = ownerApp;
        this.elementId = elementId;
        this.devLang = devLang;
    }

    public void setOwnerApp(JitRuntimeApp ownerApp) {
        this.ownerApp = ownerApp;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setDevLang(ElementDevLang devLang) {
        this.devLang = devLang;
    }

    @Override
    public JitRuntimeApp app() {
        return ownerApp;
    }

    @Override
    public String getElementId() {
        return elementId;
    }

    @Override
    public ElementDevLang getDevLang() {
        return devLang;
    }

    @Override
    public Method getMethod(String methodName, Class<?>[] argTypes) {
        // Builds the key exactly as load does: name, then simple type names joined by commas in
        // parentheses, so no arguments give "name()"; a miss returns null.
        StringBuilder key = new StringBuilder(methodName);
        key.append("(");
        for (int i = 0; i < argTypes.length; i++) {
            key.append(argTypes[i].getSimpleName());
            if (i < argTypes.length - 1) {
                key.append(",");
            }
        }
        key.append(")");

        return methodsCache.get(key.toString());
    }

    @Override
    public void load() {
        // Registers with the owning app's container before caching methods, so ownerApp must be
        // set before load is called.
        app().getElementContainer().loadElement(this);
        logger.info("Element `{}` has loaded.", getElementId());

        // 缓存返回 InvokeResult 的公开方法，键为 "方法名(参数类型,...)"
        Method[] methods = this.getClass().getDeclaredMethods();
        // getDeclaredMethods covers only this concrete class, so inherited methods are not cached.
        for (Method method : methods) {
            // invoke itself is skipped so it never appears in the cache.
            if ("invoke".equals(method.getName())) {
                continue;
            }
            // The return type must equal InvokeResult exactly; a method declared to return
            // DefaultInvokeResult is not cached.
            if (Modifier.isPublic(method.getModifiers()) && method.getReturnType().equals(InvokeResult.class)) {
                StringBuilder key = new StringBuilder(method.getName());
                key.append("(");

                Class<?>[] parameterTypes = method.getParameterTypes();
                for (int i = 0; i < parameterTypes.length; i++) {
                    key.append(parameterTypes[i].getSimpleName());
                    if (i < parameterTypes.length - 1) {
                        key.append(",");
                    }
                }
                key.append(")");
                methodsCache.put(key.toString(), method);
                logger.debug("Method `{}` has been cached.", key);
            }
        }
    }

    /**
     * Both source and this element need an owning app, and argTypes and args align by index.
     */
    @Override
    public InvokeResult invoke(String methodName, DataType[] argTypes, Object[] args, Element source) {
        JitRuntimeApp sourceApp = source.app();
        JitRuntimeApp targetApp = app();
        try {
            logger.debug("Before invoke element. element: `{}` method: `{}` ", getElementId(), methodName);

            // 同一 App 内直接反射调用，否则通过 IPC 远程调用
            if (sourceApp.getAppId().equals(targetApp.getAppId())) {
                // Each DataType is mapped to its Java class to form the getMethod lookup key.
                Class<?>[] clazz = new Class[argTypes.length];
                for (int i = 0; i < argTypes.length; i++) {
                    clazz[i] = argTypes[i].getJavaClass();
                }
                // The target is fetched through the app rather than using this, so the call
                // reaches whatever instance the app holds under this id.
                Element targetAppElement = targetApp.getElement(getElementId());
                // If no cached method matches, method is null and the reflective call fails, which
                // ends in JitRuntimeException.
                Method method = targetAppElement.getMethod(methodName, clazz);

                // Any InvokeResult that the local method returns is passed back as it is.
                return (InvokeResult) method.invoke(targetAppElement, args);
            }

            // The context describes the caller: environment, app, version and org of the source
            // app.
            MessageContext context = new MessageContext();
            context.setEnvId(sourceApp.getCurrentRunEnviron().getEnvId());
            context.setAppId(sourceApp.getAppId());
            context.setAppVersion(sourceApp.getVersion());
            context.setOrgId(sourceApp.getOrgId());

            InvokeElementRequest request = new InvokeElementRequest();
            request.setContext(context);

            // The session id comes from the source app's connection, while the env, app and
            // version fields name the target.
            long sessionId = sourceApp.getIPCClient().getConnection().getSessionId();
            request.setSessionId(sessionId);
            request.setEnvId(targetApp.getCurrentRunEnviron().getEnvId());
            request.setAppId(targetApp.getAppId());
            request.setElementId(getElementId());
            request.setMethodName(methodName);
            request.setArgTypes(argTypes);
            request.setArgs(args);
            request.setVersion(targetApp.getVersion());

            InvokeElementResponse response = sourceApp.getIPCClient().sendMessageSync(request);
            // A null response makes invoke return null.
            if (response != null) {
                return response.getResult();
            }
            logger.debug("After invoke element. element: `{}` method: `{}` ", getElementId(), methodName);
        } catch (Exception e) {
            // Any failure, local or remote, including IPC timeouts, is logged and rethrown as
            // JitRuntimeException with its cause kept.
            String errMsg = String.format("Invoke element failed. element: %s method: %s", getElementId(), methodName);
            logger.error(errMsg, e);
            throw new JitRuntimeException(errMsg, e);
        }
        return null;
    }

}
