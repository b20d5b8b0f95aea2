package app;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Lock helpers for a device connection: a bounded try that reports an interrupt as not locked,
 * and an unlock.
 */
public final class ConnectionLock {

    private ConnectionLock() {
    }

    public static boolean tryLock(Lock lock, long timeoutMs) {
        try {
            return lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static void unlock(Lock lock) {
        lock.unlock();
    }
}
