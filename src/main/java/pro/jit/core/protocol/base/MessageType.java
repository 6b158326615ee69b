/*
 * Short type codes for the typeCode header of AbstractMessage, with -1 as the unknown default;
 * ping and element invocation have paired request and response codes, while the other requests
 * have none of their own.
 */
package pro.jit.core.protocol.base;

public final class MessageType {

    public static final short UNKNOWN                   = -1;

    public static final short PING_REQUEST              = 1;
    public static final short PING_RESPONSE             = 2;

    public static final short JIT_NODE_ID_REPORT        = 3;

    public static final short MY_APP_ID_REPORT          = 4;

    public static final short LOAD_RUN_ENV_REQUEST      = 5;
    public static final short UNLOAD_RUN_ENV_REQUEST    = 6;

    public static final short LOAD_APP_REQUEST          = 7;
    public static final short UNLOAD_APP_REQUEST        = 8;

    public static final short LOAD_ELEMENT_REQUEST      = 9;
    public static final short UNLOAD_ELEMENT_REQUEST    = 10;

    public static final short INVOKE_ELEMENT_REQUEST    = 11;
    public static final short INVOKE_ELEMENT_RESPONSE   = 12;

    public static final short COMMON_RESPONSE           = 13;

    /**
     * Private so the class only serves as a holder of constants.
     */
    private MessageType(){
    }

}
