package pro.jit.core.element;

/**
 * Element容器
 */
public interface ElementContainer {

    /**
     * 加载元素到容器中
     * @param meta 元素实例
     */
    void loadElement(Element meta);

    /**
     * 卸载容器中的元素
     *
     * @param elementId 元素Id
     */
    void unLoadElement(String elementId);

    /**
     * 查询容器中的元素
     *
     * @param elementId 元素Id
     * @return 元素实例或null
     */
    Element findElement(String elementId);
}
