/*
 * HashMap-backed, serializable InvokeResult; put stores the value and returns this so calls chain,
 * and getResultMap returns the live map.
 */
package pro.jit.core.element.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import pro.jit.core.element.InvokeResult;

public class DefaultInvokeResult implements InvokeResult, Serializable {

    private Map<String, Object> resultMap = new HashMap<>();

    @Override
    public InvokeResult put(String key, Object value) {
        resultMap.put(key, value);
        return this;
    }

    @Override
    public Object get(String key) {
        return resultMap.get(key);
    }

    @Override
    public Map<String, Object> getResultMap() {
        return resultMap;
    }


}
