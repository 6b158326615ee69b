/*
 * Common header for protocol messages: peer type and type code defaulting to unknown, a message
 * id, a session id and an optional context.
 */
package pro.jit.core.protocol.base;

import java.io.Serializable;

public abstract class AbstractMessage implements Serializable {

    private short peerType = PeerType.PEER_UNKNOWN;

    private short typeCode = MessageType.UNKNOWN;

    /**
     * JitConn pairs a reply with its waiting request by this id, so a reply must carry the
     * request's id.
     */
    private long msgId;

    private long sessionId;

    private MessageContext context;

    public short getPeerType() {
        return peerType;
    }

    public void setPeerType(short peerType) {
        this.peerType = peerType;
    }

    public short getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public MessageContext getContext() {
        return context;
    }

    public void setContext(MessageContext context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // A null context is printed as an empty string.
        return this.getClass().getSimpleName() + "{" +
                "peerType=" + peerType +
                ", typeCode=" + typeCode +
                ", msgId=" + msgId +
                ", sessionId=" + sessionId +
                ", context=" + (context == null ? "" : context.toString()) +
                '}';
    }
}
