/*
 * Keeps the elements of one App in a ConcurrentHashMap keyed by element id, so loading, unloading
 * and lookup may run on different threads.
 */
package pro.jit.core.element.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pro.jit.core.element.Element;
import pro.jit.core.element.ElementContainer;

/**
 * The elements of one App, by element id.
 */
public class DefaultElementContainer implements ElementContainer {

    private final Map<String, Element> elements = new ConcurrentHashMap<>();

    @Override
    public void loadElement(Element meta) {
        // A second element with the same id replaces the first.
        elements.put(meta.getElementId(), meta);
    }

    @Override
    public void unLoadElement(String elementId) {
        elements.remove(elementId);
    }

    @Override
    public Element findElement(String elementId) {
        // Null when no element has that id.
        return elements.get(elementId);
    }
}
