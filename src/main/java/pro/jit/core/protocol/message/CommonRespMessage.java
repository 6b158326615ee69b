/*
 * Reply with the fixed COMMON_RESPONSE type code, the sending peer's type, a success flag and a
 * text, all set once in the constructor.
 */
package pro.jit.core.protocol.message;

import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.base.MessageType;

/**
 * Generic reply: whether the request succeeded, and a message.
 */
public class CommonRespMessage extends AbstractMessage {

    private final boolean success;

    private final String message;

    /**
     * IPCServerStub sends one with success false and the exception text when handling a request
     * fails.
     */
    public CommonRespMessage(short peerType, boolean success, String message) {
        setPeerType(peerType);
        setTypeCode(MessageType.COMMON_RESPONSE);
        this.success = success;
        this.message = message;
    }
}
