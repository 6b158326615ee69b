package pro.jit.core.protocol.base;

/**
 * Value types an element method takes; the simple name of the Java class must match the
 * parameter type of the element method.
 */
public enum DataType {

    /**
     * Only boxed types. A method parameter of int has the simple name int, which does not match
     * Integer.
     */
    STRING(String.class),

    INTEGER(Integer.class),

    LONG(Long.class),

    DOUBLE(Double.class),

    BOOLEAN(Boolean.class);

    private final Class<?> javaClass;

    DataType(Class<?> javaClass) {
        this.javaClass = javaClass;
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }
}
