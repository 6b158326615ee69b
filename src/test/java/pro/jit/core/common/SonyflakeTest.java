/*
 * Checks nextId from four threads sharing one generator: within each thread the ids must rise, and
 * all 8000 ids together must be distinct.
 */
package pro.jit.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class SonyflakeTest {

    @Test
    void idsAreUniqueAndIncreasingAcrossThreads() throws Exception {
        Sonyflake sonyflake = new Sonyflake(Sonyflake.getMachineId());
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        int threads = 4;
        int perThread = 2000;
        Callable<Void> task = () -> {
            // last starts at 0, so the first id of a thread only has to be positive.
            long last = 0;
            for (int i = 0; i < perThread; i++) {
                long id = sonyflake.nextId();
                assertTrue(id > last);
                ids.add(id);
                last = id;
            }
            return null;
        };
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        try {
            for (Future<Void> future : pool.invokeAll(Collections.nCopies(threads, task))) {
                // get rethrows an assertion failure inside a task, wrapped in ExecutionException,
                // so it fails the test instead of staying in the pool.
                future.get();
            }
        } finally {
            pool.shutdown();
        }
        // A set smaller than 4 × 2000 = 8000 means two calls got the same id.
        assertEquals(threads * perThread, ids.size());
    }
}
