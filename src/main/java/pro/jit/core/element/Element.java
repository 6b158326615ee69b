package pro.jit.core.element;

import java.lang.reflect.Method;

import pro.jit.core.app.JitRuntimeApp;
import pro.jit.core.protocol.base.DataType;

/**
 * A callable unit owned by one App, with public methods reached by name and argument types.
 */
public interface Element {

    void load();

    String getElementId();

    ElementDevLang getDevLang();

    /**
     * Returns the owning App; Meta.invoke compares App ids to choose a local or IPC call.
     */
    JitRuntimeApp app();

    /**
     * 调用 Element 方法
     * @param method 方法名
     * @param paramTypes 参数类型
     * @param params 参数
     * @param source 来源 Element
     * @return 调用结果
     */
    InvokeResult invoke(String method, DataType[] paramTypes, Object[] params, Element source);

    /**
     * Returns null when no cached method matches the name and argument types.
     */
    Method getMethod(String methodName, Class<?>[] argType);
}
