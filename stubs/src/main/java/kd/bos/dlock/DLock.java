/** Host platform stand-in (kd.bos): a named lock, held in this process's lock table. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Map<String, DLockInfo> HELD = new ConcurrentHashMap<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(key, new DLockInfo(key, Thread.currentThread().getName())) == null;
    }

    /**
     * This stub ignores the wait and tries only once, unlike the platform's DLock, which waits up
     * to waitMillis.
     */
    public boolean tryLock(long waitMillis) {
        return tryLock();
    }

    public void lock() {
        if (!tryLock()) {
            throw new IllegalStateException("Lock " + key + " is held");
        }
    }

    public void unlock() {
        HELD.remove(key);
    }

    public void close() {
        unlock();
    }

    public static DLockInfo getLockInfo(String key) {
        return HELD.get(key);
    }

    public static void forceUnlock(String key) {
        HELD.remove(key);
    }
}
