package pro.jit.core.protocol.message;

import pro.jit.core.element.InvokeResult;
import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.base.MessageType;

/**
 * Carries the result of an element call back to the caller.
 */
public class InvokeElementResponse extends AbstractMessage {

    /**
     * Null until setResult is called. It must be Serializable for the reply to be sent.
     */
    private InvokeResult result;

    public InvokeElementResponse() {
        setTypeCode(MessageType.INVOKE_ELEMENT_RESPONSE);
    }

    public InvokeResult getResult() {
        return result;
    }

    public void setResult(InvokeResult result) {
        this.result = result;
    }
}
