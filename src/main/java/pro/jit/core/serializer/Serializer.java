/*
 * Turns an object into bytes and back, with the result type chosen by the caller.
 */
package pro.jit.core.serializer;

public interface Serializer {
    <T> byte[] serialize(T obj);
    <T> T deserialize(byte[] bytes);
}
