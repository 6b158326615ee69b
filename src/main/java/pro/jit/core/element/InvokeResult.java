/*
 * Keyed result of an element call; put returns the result for chaining.
 */
package pro.jit.core.element;

import java.util.Map;

public interface InvokeResult {

    Object get(String key);

    InvokeResult put(String key, Object value);

    Map<String, Object> getResultMap();
}
