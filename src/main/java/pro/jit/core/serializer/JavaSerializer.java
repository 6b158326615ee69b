/*
 * Turns any object into bytes with ObjectOutputStream and back with ObjectInputStream. Each
 * IOException, and on reading each ClassNotFoundException, is wrapped in IPCException, which is
 * unchecked since neither method declares it.
 */
package pro.jit.core.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pro.jit.core.exception.IPCException;

/**
 * Java object serialization: the bytes bring back an object of the same concrete class.
 */
public class JavaSerializer implements Serializer {

    @Override
    public <T> byte[] serialize(T obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // toByteArray runs only after try-with-resources closes the stream, which flushes
        // ObjectOutputStream's buffer into the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IPCException("Serialize failed.", e);
        }
        return bytes.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The cast is unchecked, so a wrong T shows up as ClassCastException where the caller
            // uses the value, not here.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IPCException("Deserialize failed.", e);
        }
    }
}
