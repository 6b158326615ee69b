/*
 * Handles inbound messages that are not replies to a pending writeSync request.
 */
package pro.jit.core.ipc.processor;

import pro.jit.core.exception.ProcessorException;
import pro.jit.core.ipc.conn.JitConn;
import pro.jit.core.protocol.base.AbstractMessage;

public abstract class AbstractProcessor {

    public abstract AbstractMessage process(AbstractMessage inBound, JitConn conn) throws ProcessorException;

}
