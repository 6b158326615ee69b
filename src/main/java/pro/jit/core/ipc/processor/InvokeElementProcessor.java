/*
 * Answers an InvokeElementRequest by looking up the element through RunEnvMgr with the request's
 * env, App and element ids. It then calls the named method with the request's argument types and
 * values and returns the result in an InvokeElementResponse. A missing element, or a
 * JitRuntimeException from the call, becomes a ProcessorException.
 */
package pro.jit.core.ipc.processor;

import pro.jit.core.element.Element;
import pro.jit.core.exception.JitRuntimeException;
import pro.jit.core.exception.ProcessorException;
import pro.jit.core.ipc.conn.JitConn;
import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.message.InvokeElementRequest;
import pro.jit.core.protocol.message.InvokeElementResponse;
import pro.jit.core.runenv.RunEnvMgr;

/**
 * Serves an InvokeElementRequest by calling the loaded element it names.
 */
public class InvokeElementProcessor extends AbstractProcessor {

    @Override
    public AbstractMessage process(AbstractMessage inBound, JitConn conn) throws ProcessorException {
        // DefaultIPCClient routes only INVOKE_ELEMENT_REQUEST messages here, so the cast holds for
        // what it sends.
        InvokeElementRequest request = (InvokeElementRequest) inBound;
        Element element = RunEnvMgr.getInstance().getElement(request.getEnvId(), request.getAppId(), request.getElementId());
        if (element == null) {
            throw new ProcessorException(String.format("Element not found. env: %s app: %s element: %s",
                    request.getEnvId(), request.getAppId(), request.getElementId()));
        }
        InvokeElementResponse response = new InvokeElementResponse();
        try {
            // The element itself is passed as caller, making it both target and caller of the
            // call.
            response.setResult(element.invoke(request.getMethodName(), request.getArgTypes(), request.getArgs(), element));
        } catch (JitRuntimeException e) {
            // Keeping the message lets a failed reply report why the call failed.
            throw new ProcessorException(e.getMessage(), e);
        }
        return response;
    }
}
