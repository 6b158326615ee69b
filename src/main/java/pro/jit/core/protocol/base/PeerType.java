/*
 * Short codes for the kind of peer, with -1 as the unknown default.
 */
package pro.jit.core.protocol.base;

public final class PeerType {
    public static final short PEER_UNKNOWN  = -1;

    public static final short PEER_JIT_NODE = 1;

    public static final short PEER_MY_APP   = 2;

    public static final short PEER_IPC_SERVER   = 3;
}
