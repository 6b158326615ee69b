package pro.jit.core.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;

/**
 * Sonyflake id generator: 39 bits of time since the start epoch in 10 ms units, 8 bits of
 * sequence within those 10 ms and 16 bits of machine id. Ids of one generator are unique and
 * increasing.
 */
public class Sonyflake {

    private static final int BITS_SEQUENCE = 8;

    private static final int BITS_MACHINE_ID = 16;

    /**
     * 0xFF, so the sequence runs 0 to 255 within one time unit.
     */
    private static final long MASK_SEQUENCE = (1L << BITS_SEQUENCE) - 1;

    private static final long TIME_UNIT_MILLIS = 10;

    private static final long START_EPOCH_MILLIS = Instant.parse("2014-09-01T00:00:00Z").toEpochMilli();

    private final long machineId;

    private long elapsedTime;

    private long sequence;

    public Sonyflake(int machineId) {
        // Keeps the low 16 bits: 0x12345 becomes 0x2345, and -1 becomes 0xFFFF.
        this.machineId = machineId & ((1L << BITS_MACHINE_ID) - 1);
    }

    /**
     * The lower 16 bits of this host's address, or of the loopback address when the host has
     * none.
     */
    public static int getMachineId() {
        InetAddress address;
        try {
            address = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            address = InetAddress.getLoopbackAddress();
        }
        byte[] bytes = address.getAddress();
        return (bytes[bytes.length - 2] & 0xFF) << 8 | (bytes[bytes.length - 1] & 0xFF);
    }

    public synchronized long nextId() {
        long current = currentElapsedTime();
        // If the clock goes back, current is not ahead, so ids continue from the stored time and
        // keep increasing.
        if (elapsedTime < current) {
            elapsedTime = current;
            sequence = 0;
        } else {
            sequence = (sequence + 1) & MASK_SEQUENCE;
            if (sequence == 0) {
                // The sequence ran out within this time unit: borrow the next one and wait for it.
                elapsedTime++;
                // The milliseconds until the borrowed unit starts on the wall clock.
                long sleepMillis = elapsedTime * TIME_UNIT_MILLIS + START_EPOCH_MILLIS - System.currentTimeMillis();
                if (sleepMillis > 0) {
                    try {
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e) {
                        // On interrupt the id is returned early. It is still unique, because
                        // elapsedTime has already moved on.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        // Time << 24 | sequence << 16 | machine: time 1, sequence 2 and machine 3 give 16777216 +
        // 131072 + 3 = 16908291.
        return elapsedTime << (BITS_SEQUENCE + BITS_MACHINE_ID) | sequence << BITS_MACHINE_ID | machineId;
    }

    private static long currentElapsedTime() {
        // 25 ms after the epoch gives unit 2.
        return (System.currentTimeMillis() - START_EPOCH_MILLIS) / TIME_UNIT_MILLIS;
    }
}
