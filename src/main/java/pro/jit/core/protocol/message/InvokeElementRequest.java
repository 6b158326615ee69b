/*
 * Mutable request naming where an element call goes, by run environment, App and element id, and
 * what to call, by method name, argument types and values. The no-argument constructor fixes its
 * type code to INVOKE_ELEMENT_REQUEST, the only code for which DefaultIPCClient returns a
 * processor.
 */
package pro.jit.core.protocol.message;

import pro.jit.core.protocol.base.AbstractMessage;
import pro.jit.core.protocol.base.DataType;
import pro.jit.core.protocol.base.MessageType;

/**
 * Asks the App that holds an element to call one of its methods.
 */
public class InvokeElementRequest extends AbstractMessage {

    private String envId;

    private String appId;

    private String elementId;

    private String methodName;

    /**
     * InvokeElementProcessor passes argTypes and args as they are to Element.invoke, the same pair
     * a local call uses, e.g. {STRING} with {"Ann"}.
     */
    private DataType[] argTypes;

    /**
     * The request goes through JavaSerializer, so every value here must be serializable too, or
     * writeObject fails and serialize throws IPCException.
     */
    private Object[] args;

    private String version;

    public InvokeElementRequest() {
        setTypeCode(MessageType.INVOKE_ELEMENT_REQUEST);
    }

    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public DataType[] getArgTypes() {
        return argTypes;
    }

    public void setArgTypes(DataType[] argTypes) {
        this.argTypes = argTypes;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
